/*
 * Null-safe equality: equals is only called when actual is non-null, after a same-reference check.
 */
package com.tordario.keithwang.logistics.utils;

public class ObjectUtils {

    /**
     * Two nulls are equal.
     */
    public static boolean isEquals(Object actual, Object expected) {
        return actual == expected || (actual == null ? expected == null : actual.equals(expected));
    }
}

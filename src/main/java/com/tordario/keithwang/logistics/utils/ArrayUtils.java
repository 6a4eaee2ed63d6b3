/*
 * True for a null array or one of length 0.
 */
package com.tordario.keithwang.logistics.utils;

public class ArrayUtils {

    public static <V> boolean isEmpty(V[] sourceArray) {
        return sourceArray == null || sourceArray.length == 0;
    }
}

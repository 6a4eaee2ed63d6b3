/*
 * A null collection counts as empty, the same as one with no elements.
 */
package com.tordario.keithwang.logistics.utils;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.size() == 0;
    }
}

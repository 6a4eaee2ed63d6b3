/*
 * Converts dp to pixels using the screen density.
 */
package com.tordario.keithwang.logistics.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp 转 px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the value: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dpValue * scale + 0.5f);
    }
}

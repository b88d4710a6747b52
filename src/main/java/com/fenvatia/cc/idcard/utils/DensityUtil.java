/*
 * Converts dp to pixels using the display density, rounding to nearest; e.g. 10 dp at density 1.5
 * gives (int) 15.5 = 15.
 */
package com.fenvatia.cc.idcard.utils;

import android.content.Context;

/**
 * 尺寸换算工具
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

/*
 * Converts density-independent sizes to pixels and reports the display's pixel size and
 * height-to-width ratio, all read from the context's resource display metrics.
 */
package com.cy.kindergarten.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * @Title: Util
 * @Package com.cy.kindergarten.util
 * @Description: 屏幕尺寸相关
 */
public class Util {

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, stored as 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽高（像素）
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 屏幕高宽比
     */
    public static float getScreenRate(Context context) {
        Point p = getScreenMetrics(context);
        // Height divided by width, e.g. 1920 / 1080 ≈ 1.78 on a portrait screen; in landscape the
        // ratio falls below 1.
        return (float) p.y / (float) p.x;
    }
}

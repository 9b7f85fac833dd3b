/*
 * Three independent bitmap helpers: decode a raw resource in a compact pixel format, tile a bitmap
 * horizontally to a given width, and rotate a bitmap.
 */
package com.cy.kindergarten.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

/**
 * @Title: ImageUtil
 * @Package com.cy.kindergarten.util
 * @Description: 图片处理
 */
public class ImageUtil {

    /**
     * 以最省内存的方式读取本地资源的图片
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                // The stream is closed even when decoding throws.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把图片横向平铺到指定宽度
     */
    public static Bitmap createRepeater(int width, Bitmap src) {
        // Ceiling division: width 250 with a 100-wide tile draws 3 tiles, and the last is clipped
        // at the bitmap edge. A 0-wide src throws ArithmeticException.
        int count = (width + src.getWidth() - 1) / src.getWidth();
        // A width of 0 or less still creates a bitmap 1 pixel wide.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int idx = 0; idx < count; ++idx) {
            canvas.drawBitmap(src, idx * src.getWidth(), 0, null);
        }
        return bitmap;
    }

    /**
     * 旋转图片
     */
    public static Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
        // Any multiple of 360, including 0 and -360, returns the same Bitmap object, not a copy.
        if (rotateDegree % 360 == 0) {
            return b;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        // This always builds a new bitmap; for 90 or 270 degrees its width and height swap.
        // Filtering smooths the rotated pixels.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }
}

/*
 * Decodes an image file downscaled toward a requested size, then saves a Bitmap as JPEG. Decoding
 * takes two passes: a bounds-only decode to read the dimensions, then a sampled decode using the
 * ratio from calculateInSampleSize. Saving writes at quality 80 to a file under the external
 * storage root.
 */
package com.cy.kindergarten.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Title: PictureUtil
 * @Package com.cy.kindergarten.util
 * @Description: 上传前压缩图片
 */
public class PictureUtil {

    /**
     * 计算缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The smaller of the two ratios is used, so the image shrinks less. For example 4000x3000
        // toward 800x800 gives height ratio 4 and width ratio 5, so sample 4 and about 1000x750.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // A side below its request can round to 0, e.g. width 100 toward 800 gives round(0.125) =
        // 0. This keeps the sample at least 1.
        return Math.max(inSampleSize, 1);
    }

    /**
     * 按要求的宽高采样读取图片
     */
    public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight; no pixels are decoded.
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 把图片以JPEG保存到SD卡根目录下的fileName
     */
    public static void saveBitmapFile(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return;
        }
        // fileName is relative to the external storage root, and an existing file is overwritten.
        // Missing parent folders make the stream fail, and that IOException is only logged.
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG quality 80 on a 0 to 100 scale, and any alpha is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

package com.cy.kindergarten.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * @Title: GetThumbnailUtil
 * @Package com.cy.kindergarten.util
 * @Description: 获取视频缩略图
 */
public class GetThumbnailUtil {

    /**
     * @param videoPath 视频路径
     * @param width     缩略图宽
     * @param height    缩略图高
     * @param kind      MediaStore.Images.Thumbnails.MICRO_KIND 或 MINI_KIND
     * @return 缩略图，取不到时为null
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        if (videoPath == null) {
            return null;
        }
        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
            if (bitmap == null) {
                return null;
            }
            return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Picks a camera preview or picture size whose width/height ratio is within 0.03 of a target and
 * whose width reaches a minimum. Both public methods go through the same search, which sorts the
 * caller's list in place by ascending width and returns the first match. The single instance is
 * created lazily under the class lock.
 */
package com.cy.kindergarten.util;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Title: CameraUtil
 * @Package com.cy.kindergarten.util
 * @Description: 选择与屏幕比例一致的拍照、预览尺寸
 */
@SuppressWarnings("deprecation")
public class CameraUtil {

    private static CameraUtil myCamPara = null;
    private final CameraSizeComparator sizeComparator = new CameraSizeComparator();

    private CameraUtil() {
    }

    public static synchronized CameraUtil getInstance() {
        if (myCamPara == null) {
            myCamPara = new CameraUtil();
        }
        return myCamPara;
    }

    public Size getPropPreviewSize(List<Camera.Size> list, float th, int minWidth) {
        return getPropSize(list, th, minWidth);
    }

    public Size getPropPictureSize(List<Camera.Size> list, float th, int minWidth) {
        return getPropSize(list, th, minWidth);
    }

    /**
     * 从小到大找第一个宽度不小于minWidth且宽高比等于th的尺寸，找不到则取最小的
     */
    private Size getPropSize(List<Camera.Size> list, float th, int minWidth) {
        // This reorders the caller's list. Ascending width makes the first hit the narrowest size
        // that qualifies, and sizes of equal width keep their original order because the sort is
        // stable.
        Collections.sort(list, sizeComparator);
        for (Size s : list) {
            if (s.width >= minWidth && equalRate(s, th)) {
                return s;
            }
        }
        // If nothing qualifies, the narrowest size is returned. An empty list throws
        // IndexOutOfBoundsException here.
        return list.get(0);
    }

    private boolean equalRate(Size s, float rate) {
        // For example 1920x1080 gives 1.777…, which matches a th of 16/9 (1.778) but not 4/3
        // (1.333). A height of 0 makes r infinite or NaN, so that size never matches.
        float r = (float) s.width / (float) s.height;
        return Math.abs(r - rate) <= 0.03;
    }

    private static class CameraSizeComparator implements Comparator<Camera.Size> {
        public int compare(Size lhs, Size rhs) {
            // Only width is compared, so sizes with equal width and different heights count as
            // equal.
            return lhs.width == rhs.width ? 0 : (lhs.width > rhs.width ? 1 : -1);
        }
    }
}

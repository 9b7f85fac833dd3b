/*
 * Turns underscore-separated resource keys into relative storage paths, swapping the last
 * underscore for a dot and adding a size suffix such as _small or _big. Invalid input yields the
 * literal string "null".
 */
package com.cy.kindergarten.util;

import android.text.TextUtils;

/**
 * @Title: ResourceUtil
 * @Package com.cy.kindergarten.util
 */
public class ResourceUtil {

    /**
     * Splits at the first and last underscore, so "u1_abc_jpg" becomes "u1/abc_small.jpg". A
     * middle part containing underscores is kept whole.
     */
    public static String toImageUrl(String url) {
        String key_url = "null";
        if (url != null && !url.equals("null")) {
            int index = url.indexOf("_");
            String key = url.substring(0, index);
            String url1 = url.substring(index + 1, url.lastIndexOf("_"));
            String url2 = "." + url.substring(url.lastIndexOf("_") + 1);
            url1 += "_small";
            key_url = key + "/" + url1 + url2;

        }

        return key_url;

    }

    /**
     * Uses the same split as toImageUrl but adds the _big suffix, so "u1_abc_jpg" becomes
     * "u1/abc_big.jpg".
     */
    public static String toImageUrlBig(String url) {
        String key_url = "null";
        if (url != null && !url.equals("null")) {
            int index = url.indexOf("_");
            String key = url.substring(0, index);
            index = url.indexOf("_") + 1;
            String url1 = url.substring(index, url.lastIndexOf("_"));
            index = url.lastIndexOf("_") + 1;
            String url2 = "." + url.substring(index);
            url1 += "_big";
            key_url = key + "/" + url1 + url2;

        }

        return key_url;

    }

    /**
     * 转换成资源地址(素材ID转地址)
     *
     * @param materialId
     */
    public static String toResourceUrl(String materialId) {
        String resourceUrl = "null";
        // Only the first three pieces from split are used, so "u1_abc_mp4" gives "u1/abc.mp4".
        // Names ending in jpg, jpeg or png get _small before the dot.
        if (!TextUtils.isEmpty(materialId) && !materialId.equals("null") && materialId.length() >= 5) {
            String[] materialArr = materialId.split("_");
            String userId = materialArr[0];
            String fileName = materialArr[1];
            String fileSuffixJ = materialArr[2];
            if (fileSuffixJ.equals("jpg") || fileSuffixJ.equals("jpeg") || fileSuffixJ.equals("png")) {
                fileName = fileName + "_small";
            }
            fileSuffixJ = "." + fileSuffixJ;
            resourceUrl = userId + "/" + fileName + fileSuffixJ;
        }

        return resourceUrl;
    }

    public static String toSubffixBigJpg(String materialId) {
        String resourceUrl = "null";
        if (TextUtils.isEmpty(materialId) || materialId.equals("null")) {
            return resourceUrl;
        }
        // Keeps everything before the first dot and appends _big.jpg, so "u1/abc.png" becomes
        // "u1/abc_big.jpg".
        resourceUrl = materialId.substring(0, materialId.indexOf(".")) + "_big.jpg";
        return resourceUrl;
    }

    /**
     * [路径+"." + 转码码]
     *
     * @param materialId 素材ID
     */
    public static String toQcCloudVideoUrl(String materialId) {
        // Appends the suffix without any check, so null input yields "null.f20.mp4".
        return materialId + ".f20.mp4";
    }
}

/*
 * Sums the byte length of a file, or recursively of every file under a folder, and converts the
 * total to the chosen unit rounded to two decimals. Null and missing paths count as 0 bytes.
 */
package com.cy.kindergarten.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * @Title: FileSizeUtil
 * @Package com.cy.kindergarten.util
 * @Description: 获取文件或文件夹大小
 */
public class FileSizeUtil {

    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * @param filePath 文件或文件夹路径
     * @param sizeType 1:B 2:KB 3:MB 4:GB
     * @return 保留两位小数的大小
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = filePath == null ? 0 : getSize(new File(filePath));
        double value;
        switch (sizeType) {
            case SIZETYPE_KB:
                // The divisors are 1024, 1024² and 1024³. For example 1536 bytes as KB gives 1.5.
                value = size / 1024.0;
                break;
            case SIZETYPE_MB:
                value = size / 1048576.0;
                break;
            case SIZETYPE_GB:
                value = size / 1073741824.0;
                break;
            // Any sizeType other than 2, 3 or 4 reports plain bytes.
            default:
                value = size;
                break;
        }
        // Rounds half-up to two places, e.g. 1234 bytes as KB is 1.205078125, which becomes 1.21.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when a folder cannot be read, and such a folder adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}

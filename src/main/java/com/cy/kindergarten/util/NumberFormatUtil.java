/*
 * Converts 0 to 99 into Chinese numerals. Any other value is returned as ordinary decimal digits.
 */
package com.cy.kindergarten.util;

/**
 * @Title: NumberFormatUtil
 * @Package com.cy.kindergarten.util
 * @Description: 阿拉伯数字转中文数字（阶段一、阶段二……）
 */
public class NumberFormatUtil {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * 支持0到99
     */
    public static String numberToChinese(int number) {
        if (number < 0 || number > 99) {
            return String.valueOf(number);
        }
        if (number < 10) {
            return DIGITS[number];
        }
        int tens = number / 10;
        int ones = number % 10;
        // A tens digit of 1 is omitted and a ones digit of 0 is dropped: 10 gives "十", 15 gives
        // "十五", 20 gives "二十" and 47 gives "四十七".
        return (tens == 1 ? "" : DIGITS[tens]) + "十" + (ones == 0 ? "" : DIGITS[ones]);
    }
}

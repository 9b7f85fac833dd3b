/*
 * Formats millisecond times and Dates as strings in fixed patterns with Locale.CHINA, and parses
 * strings back to milliseconds. Each call builds its own SimpleDateFormat, so no formatter is
 * shared between threads. Both formatting and parsing use the default time zone.
 */
package com.cy.kindergarten.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Title: DateUtil
 * @Package com.cy.kindergarten.util
 * @Description: 日期格式转换
 */
public class DateUtil {

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** MM-dd HH:mm */
    public static String longToMM_dd_HHmm(long time) {
        return format(new Date(time), "MM-dd HH:mm");
    }

    /** MM-dd HH:mm:ss */
    public static String longToMM_dd_HHmmss(long time) {
        return format(new Date(time), "MM-dd HH:mm:ss");
    }

    /** yyyy年MM月dd日（素材按天分组，再用convert2long解析回来） */
    public static String longToMMdd(long time) {
        // Despite the method name, the pattern includes the year. Passing the same pattern to
        // convert2long returns the start of that day in the default time zone.
        return format(new Date(time), "yyyy年MM月dd日");
    }

    /** yyyy年MM月dd日 HH:mm（与DateTimePickDialogUtil一致） */
    public static String dateToyyyyMMddHHmm(Date date) {
        // A null date throws NullPointerException from format.
        return format(date, "yyyy年MM月dd日 HH:mm");
    }

    public static String dateToyyyy(Date date) {
        return format(date, "yyyy");
    }

    /**
     * 按给定格式把字符串转成毫秒数，解析失败返回0
     */
    public static long convert2long(String date, String pattern) {
        // Null input and unparsable input both return 0, so a caller cannot tell them apart from
        // the epoch itself.
        if (date == null) {
            return 0;
        }
        try {
            // parse(String) only needs a matching prefix, so text after the pattern is ignored
            // rather than rejected.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}

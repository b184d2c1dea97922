/*
 * Formats and parses dates with three fixed patterns. Each call builds a new SimpleDateFormat,
 * because that class is not thread-safe, so the static methods can be used from any thread. A null
 * Date gives a null string. Parsing picks date or date-time by length and returns null on failure.
 */
package com.mimevan.framework.baselib.util.base;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 日期格式化与解析
 */
public class DateUtils {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static final String SIMPLE_DATE_FORMAT = "yyyyMMdd";

    /**
     * @return yyyy-MM-dd HH:mm:ss，date 为 null 时返回 null
     */
    public static String toDateTimeString(Date date) {
        return format(date, DATE_TIME_FORMAT);
    }

    /**
     * @return yyyyMMdd，date 为 null 时返回 null
     */
    public static String toSimpleDateString(Date date) {
        return format(date, SIMPLE_DATE_FORMAT);
    }

    /**
     * @param dateString yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd
     * @return 无法解析时返回 null
     */
    public static Date toDate(String dateString) {
        // Any string longer than the ten characters of yyyy-MM-dd is parsed as date-time. A null
        // string throws NullPointerException before the try block.
        String pattern = dateString.length() > DATE_FORMAT.length() ? DATE_TIME_FORMAT : DATE_FORMAT;
        try {
            // parse(String) reads from the start and ignores trailing text, and it is lenient, so
            // out-of-range fields roll over instead of failing.
            return new SimpleDateFormat(pattern).parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String nowString() {
        return format(new Date(), DATE_TIME_FORMAT);
    }

    public static String nowString(DateFormat format) {
        // Uses the caller's own formatter, so the caller must keep it off concurrent threads.
        return format.format(new Date());
    }

    /**
     * @return 当前时间的秒数
     */
    public static String getTimestamp() {
        // Integer division drops the milliseconds; for example 1999 ms gives "1".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String format(Date date, String format) {
        return date == null ? null : new SimpleDateFormat(format).format(date);
    }
}

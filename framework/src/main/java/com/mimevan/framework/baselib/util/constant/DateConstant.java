/*
 * Holds date-only and date-time format pattern strings as non-final static fields.
 */
package com.mimevan.framework.baselib.util.constant;

public class DateConstant {
	/**
	 * 日期的格式
	 */
	public static String DATE_yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";
	public static String DATE_yyyyMMdd ="yyyy-MM-dd";
}

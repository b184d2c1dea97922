/*
 * Builds fixed-width text fields. Decimal and hex numbers are turned into strings and left-padded
 * with '0'. Byte arrays become two lowercase hex digits per byte.
 */
package com.dalrevex.api.util;

public class ByteUtil {
	/**
	 * 数字左补0到指定长度
	 */
	public static String paddingZeroLeft(int value, int width) {
		return paddingZeroLeft(String.valueOf(value), width);
	}

	/**
	 * 字符串左补0到指定长度
	 */
	public static String paddingZeroLeft(String value, int width) {
		StringBuilder sb = new StringBuilder();
		// Nothing is appended when the value is already as wide as width, and a longer value is
		// returned whole, not cut; for example ("7", 3) gives "007".
		for (int i = value.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(value).toString();
	}

	/**
	 * 数字转十六进制字符串后左补0到指定长度
	 */
	public static String paddingZeroLeftByHex(int value, int width) {
		return paddingZeroLeft(toHexString(value), width);
	}

	public static String toHexString(int value) {
		// Lowercase, and a negative int gives its eight-digit two's-complement form.
		return Integer.toHexString(value);
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The shift and mask work on the unsigned nibbles, so a negative byte such as -1 gives
			// "ff", not a sign.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}

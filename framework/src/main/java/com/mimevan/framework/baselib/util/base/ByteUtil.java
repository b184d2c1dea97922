/*
 * Converts between byte arrays and hex text using Guava's base16 encoding. It also packs two ASCII
 * hex digits into one byte.
 */
package com.mimevan.framework.baselib.util.base;

import com.google.common.io.BaseEncoding;

/**
 * @Description 字节与十六进制字符串转换
 */
public class ByteUtil {

    /**
     * @return 小写十六进制字符串；bytes 为 null 时返回 null
     */
    public static String byteArr2HexString(byte[] bytes) {
        return bytes == null ? null : BaseEncoding.base16().lowerCase().encode(bytes);
    }

    /**
     * 十六进制字符串（大小写均可）转字节数组
     */
    public static byte[] hexToBytes(String hex) {
        // Guava's base16 accepts only uppercase, hence toUpperCase. Odd length or a non-hex
        // character throws IllegalArgumentException, and a null hex throws NullPointerException.
        return BaseEncoding.base16().decode(hex.toUpperCase());
    }

    public static byte[] hexString2ByteArray(String hex) {
        return hexToBytes(hex);
    }

    /**
     * 将两个十六进制字符（ASCII）合并为一个字节，如 '1','F' 得到 0x1F；非十六进制字符（如补位的 0x00）按 0 计
     */
    public static byte uniteBytes(byte high, byte low) {
        // The high digit moves up four bits; for example 'a' and 0x00 give 0xA0.
        return (byte) (hexDigit(high) << 4 | hexDigit(low));
    }

    private static int hexDigit(byte b) {
        // Character.digit returns -1 for a non-hex character, and max turns that into 0.
        return Math.max(0, Character.digit(b, 16));
    }
}

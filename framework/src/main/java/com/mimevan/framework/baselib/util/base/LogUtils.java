/*
 * Builds one-line log messages: a title followed by key=value pairs, or a title followed by an
 * object's JSON. Object-array values are sent through the JSON helper so that their contents are
 * printed.
 */
package com.mimevan.framework.baselib.util.base;

/**
 * @Description 日志内容拼装：标题后接 key=value
 */
public class LogUtils {

    /**
     * gen("title", "k1", v1, "k2", v2) 得到 "title: k1=v1, k2=v2"；参数个数为奇数时最后一个原样附加
     */
    public static String gen(String title, Object... keyValues) {
        StringBuilder sb = new StringBuilder(String.valueOf(title)).append(":");
        // Steps by two, so keyValues[i] is a key and keyValues[i + 1] is its value. For example,
        // ("t", "a", 1, "b") gives "t: a=1, b".
        for (int i = 0; i < keyValues.length; i += 2) {
            sb.append(i == 0 ? " " : ", ");
            if (i + 1 < keyValues.length) {
                sb.append(keyValues[i]).append("=").append(toString(keyValues[i + 1]));
            } else {
                sb.append(toString(keyValues[i]));
            }
        }
        return sb.toString();
    }

    /**
     * 标题后接对象的 JSON
     */
    public static String genByObject(String title, Object obj) {
        return title + ": " + JSONUtils.toJson(obj);
    }

    private static String toString(Object value) {
        // Only object arrays match here; a primitive array such as int[] falls through to
        // String.valueOf.
        if (value instanceof Object[]) {
            return JSONUtils.toJson(value);
        }
        return String.valueOf(value);
    }
}

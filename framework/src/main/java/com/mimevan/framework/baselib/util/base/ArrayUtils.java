/*
 * Joins a map into a URL query string, percent-encoding each key and value as UTF-8 with
 * URLEncoder.
 */
package com.mimevan.framework.baselib.util.base;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * @Description 集合转换
 */
public class ArrayUtils {

    /**
     * @return k1=v1&k2=v2，按 map 的顺序，名称与值以 UTF-8 编码
     */
    public static String map2QueryString(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // Puts '&' only between pairs; an empty map gives "".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // String.valueOf turns a null value into "null", and URLEncoder writes a space as
                // '+'; for example {a:"x y", b:1} gives "a=x+y&b=1".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}

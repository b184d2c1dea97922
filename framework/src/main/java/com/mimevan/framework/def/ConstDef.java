/*
 * Shared constants: a page-size ceiling and the JSON UTF-8 media type string used for API
 * responses.
 */
package com.mimevan.framework.def;

import org.springframework.http.MediaType;

public class ConstDef {
    //分页上限
    public static final int MaxPageSize = 100000;

    //返回类型
    public static final String ApiProduces = MediaType.APPLICATION_JSON_UTF8_VALUE;
}

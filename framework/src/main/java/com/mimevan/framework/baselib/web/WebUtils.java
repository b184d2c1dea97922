/*
 * Flattens a servlet request's parameters to one string per name by joining repeated values with
 * commas, so ?a=1&a=2 becomes a -> "1,2". Names keep the order in which the container reports
 * them.
 */
package com.mimevan.framework.baselib.web;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * @Description 请求参数工具
 */
public class WebUtils {

    /**
     * @return 请求参数，多值参数以逗号连接
     */
    public static Map<String, String> getRequestParams(HttpServletRequest request) {
        Map<String, String> params = Maps.newLinkedHashMap();
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            params.put(entry.getKey(), Joiner.on(",").join(entry.getValue()));
        }
        return params;
    }
}

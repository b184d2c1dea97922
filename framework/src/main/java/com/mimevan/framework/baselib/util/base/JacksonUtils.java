/*
 * Creates a Jackson ObjectMapper and sets it to leave null-valued properties out of serialized
 * JSON.
 */
package com.mimevan.framework.baselib.util.base;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * @Description 后续功能再优化
 */

public class JacksonUtils {

    public static void init() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

}

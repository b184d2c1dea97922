/*
 * Jackson calls serialize for each Date it is registered for. The value is formatted by DateUtils
 * with its DATE_FORMAT pattern and written as a JSON string, so any time of day does not reach the
 * output.
 */
package com.mimevan.framework.coreservice;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.mimevan.framework.baselib.util.base.DateUtils;

import java.io.IOException;
import java.util.Date;

/**
 * Writes Date values as the date only, yyyy-MM-dd.
 */
public class CustomDateSerializer extends JsonSerializer<Date> {


    @Override
    public void serialize(Date value, JsonGenerator gen, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        gen.writeString(DateUtils.format(value, DateUtils.DATE_FORMAT));
    }

}

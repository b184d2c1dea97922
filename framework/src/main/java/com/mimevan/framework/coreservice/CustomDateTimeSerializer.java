/*
 * Jackson serializer that writes a Date as the JSON string returned by DateUtils.toDateTimeString
 * rather than Jackson's default form; it takes effect wherever a type or property is registered to
 * use it.
 */
package com.mimevan.framework.coreservice;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.mimevan.framework.baselib.util.base.DateUtils;

import java.io.IOException;
import java.util.Date;

public class CustomDateTimeSerializer extends JsonSerializer<Date> {


    @Override
    public void serialize(Date value, JsonGenerator gen, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        String formattedDate = DateUtils.toDateTimeString(value);
        gen.writeString(formattedDate);
    }

}

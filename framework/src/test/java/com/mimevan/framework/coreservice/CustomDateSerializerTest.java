/*
 * Serializes a Bill with a default Jackson ObjectMapper and reads the tree back. begin and end
 * must come out as date-only text, while createtime keeps the time of day. With no mapper
 * configuration, the formats must come from the model itself.
 */
package com.mimevan.framework.coreservice;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mimevan.framework.middletier.model.Bill;

import java.util.Calendar;

import org.junit.Test;

public class CustomDateSerializerTest {

    @Test
    public void billDatesAndTimes() throws Exception {
        Calendar c = Calendar.getInstance();
        // getInstance leaves the current milliseconds in place, but neither expected format shows
        // them, so the assertions stay exact.
        c.set(2017, Calendar.MARCH, 4, 5, 6, 7);
        Bill bill = new Bill();
        bill.setBegin(c.getTime());
        bill.setEnd(c.getTime());
        bill.setCreatetime(c.getTime());
        JsonNode json = new ObjectMapper().readTree(new ObjectMapper().writeValueAsString(bill));
        assertEquals("2017-03-04", json.get("begin").asText());
        assertEquals("2017-03-04", json.get("end").asText());
        assertEquals("2017-03-04 05:06:07", json.get("createtime").asText());
    }
}

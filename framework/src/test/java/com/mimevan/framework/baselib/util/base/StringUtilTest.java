/*
 * Checks StringUtil against fixed expected strings: masking, number and date formatting, integer
 * parsing, template filling and whitespace filtering. Also checks BigDecimalUtil's two- and
 * four-place formatting.
 */
package com.mimevan.framework.baselib.util.base;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void masksPhoneEmailIdAndName() {
        assertEquals("138****5678", StringUtil.hidePhoneNumber("13812345678"));
        assertEquals("ab***@mail.com", StringUtil.hideEmail("abcde@mail.com"));
        assertEquals("1****6", StringUtil.hideIdNumber("123456"));
        assertEquals("张**", StringUtil.hideUserName("张三丰"));
        // Null input gives an empty string, not null.
        assertEquals("", StringUtil.hidePhoneNumber(null));
    }

    @Test
    public void numbersAndDates() {
        assertEquals("12.30", StringUtil.getBigDecimalString(new BigDecimal("12.3")));
        assertEquals("0.00", StringUtil.getBigDecimalString((BigDecimal) null));
        // 1.235 becomes 1.24 both by default and with scale 2, so the default is two places.
        assertEquals("1.24", StringUtil.getBigDecimalString(new BigDecimal("1.235")));
        assertEquals("1.24", StringUtil.getBigDecimalString(new BigDecimal("1.235"), 2));
        assertEquals(12, StringUtil.stringToInt("12"));
        // Text that does not parse gives 0 rather than an exception.
        assertEquals(0, StringUtil.stringToInt("12a"));
        Calendar c = Calendar.getInstance();
        c.set(2017, Calendar.MARCH, 4, 5, 6, 7);
        // The milliseconds left in the calendar do not appear, because the format stops at
        // seconds.
        assertEquals("2017-03-04 05:06:07", StringUtil.getDateTimeString(c.getTime()));
        assertEquals("1.50", BigDecimalUtil.getTwoNumberOfPoint(new BigDecimal("1.5")));
        assertEquals("2.0000", BigDecimalUtil.getFourNumberOfPoint(new BigDecimal("2")));
    }

    @Test
    public void formatsTemplatesAndFiltersReturns() {
        assertEquals("验证码1234，5分钟内有效", StringUtil.format("验证码{code}，{minute}分钟内有效",
                ImmutableMap.<String, Object>of("code", "1234", "minute", 5)));
        // CR, LF and tab are removed, and the rest is unchanged.
        assertEquals("<a>1</a>", StringUtil.filterReturn("<a>\r\n1\t</a>\n"));
    }
}

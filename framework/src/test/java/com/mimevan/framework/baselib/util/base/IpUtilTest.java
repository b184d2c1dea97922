/*
 * Checks that IpUtil.getIpAddr takes the client address from headers only. With no header it
 * returns null, not the remote address. It uses x-forwarded-for when present and passes over a
 * UserIP value of unknown. A real UserIP value wins over x-forwarded-for.
 */
package com.mimevan.framework.baselib.util.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class IpUtilTest {

    @Test
    public void clientAddressFromTheHeaders() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr("10.1.2.3");
        assertNull(IpUtil.getIpAddr(request));

        request.addHeader("x-forwarded-for", "1.1.1.1");
        assertEquals("1.1.1.1", IpUtil.getIpAddr(request));
        request.addHeader("UserIP", "unknown");
        assertEquals("1.1.1.1", IpUtil.getIpAddr(request));

        MockHttpServletRequest userIp = new MockHttpServletRequest();
        userIp.setRemoteAddr("10.9.9.9");
        userIp.addHeader("UserIP", "2.2.2.2");
        userIp.addHeader("x-forwarded-for", "1.1.1.1");
        assertEquals("2.2.2.2", IpUtil.getIpAddr(userIp));
    }
}

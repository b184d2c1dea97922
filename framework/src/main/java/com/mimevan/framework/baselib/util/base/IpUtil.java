package com.mimevan.framework.baselib.util.base;

import com.google.common.base.Strings;

import javax.servlet.http.HttpServletRequest;

/**
 * @Description ip helper
 */
public class IpUtil {

    /**
     * @Description Get the client address from UserIP or x-forwarded-for, or null when neither is present
     * @param request
     * @return
     */
    public static String getIpAddr(HttpServletRequest request) {
        // The UserIP header takes precedence over x-forwarded-for when both are checked.
        String ip = null;
        if (Strings.isNullOrEmpty(request.getHeader("UserIP")) || "unknown".equalsIgnoreCase(request.getHeader("UserIP"))) {
            if (Strings.isNullOrEmpty(request.getHeader("x-forwarded-for")) || "unknown".equalsIgnoreCase(request.getHeader("x-forwarded-for"))) {
                // Returns null when both headers are absent, empty or "unknown".
                return null;
            }
            ip = request.getHeader("x-forwarded-for");
        } else {
            ip = request.getHeader("UserIP");
        }
        return ip;
    }
}

package com.mimevan.framework.baselib.util.base;

import com.google.common.base.Strings;

import javax.servlet.http.HttpServletRequest;

/**
 * @Description ip helper
 */
public class IpUtil {

    /**
     * @Description Get the remote address, or null when neither UserIP nor x-forwarded-for is present
     * @param request
     * @return
     */
    public static String getIpAddr(HttpServletRequest request) {
        // The UserIP header takes precedence over x-forwarded-for when both are checked.
        String ip = null;
        if (Strings.isNullOrEmpty(request.getHeader("UserIP")) && !"unknown".equalsIgnoreCase(request.getHeader("UserIP"))) {
            if (Strings.isNullOrEmpty(request.getHeader("x-forwarded-for")) && !"unknown".equalsIgnoreCase(request.getHeader("x-forwarded-for"))) {
                // Returns null when both headers are absent or empty.
                return null;
            }
            ip = request.getHeader("x-forwarded-for");
            ip = request.getRemoteAddr();
        } else {
            ip = request.getHeader("UserIP");
            ip = request.getRemoteAddr();
        }
        return ip;
    }
}

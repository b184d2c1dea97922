/*
 * Returns the address that the local host name resolves to, and falls back to the loopback address
 * when resolution fails.
 */
package com.mimevan.framework.baselib.util.base;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * @Description 系统信息
 */
public class SysUtils {

    /**
     * @return 本机IP，无法取得时返回 127.0.0.1
     */
    public static String getIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }
}

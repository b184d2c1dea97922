/*
 * Produces random identifiers: a 32-character UUID with its dashes removed, and a four-digit code
 * drawn from one shared SecureRandom.
 */
package com.mimevan.framework.baselib.util.generate;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * @Description 随机标识与验证码生成
 */
public class GenerateUtils {

    private static final SecureRandom random = new SecureRandom();

    /**
     * @return 32位不带横线的UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @return 4位数字验证码
     */
    public static String genFourRandomCode() {
        // nextInt(10000) yields 0 to 9999, and %04d pads with zeros, so 7 becomes "0007".
        return String.format("%04d", random.nextInt(10000));
    }
}

/*
 * Renders captcha images with the Cage library in three forms: written to a file, as encoded
 * bytes, or as a BufferedImage. Each method builds its own Cage with a fixed orange foreground
 * colour generator and a token generator that returns the given code, leaving the other
 * constructor arguments null. Only the file variant creates the code itself; the other two draw
 * whatever code the caller passes in.
 */
package com.mimevan.framework.baselib.util.base;

import com.github.cage.Cage;
import com.github.cage.IGenerator;
import com.mimevan.framework.baselib.util.generate.GenerateUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description 验证码文件生成
 */

public class CaptchaUtils {

    /**
     * @description 生成验证码图片文件
     * @param file 文件
     * @return 验证码字符
     */
    public static String toCaptcha(File file) throws FileNotFoundException, IOException {
        // The code is generated here and returned after drawing, so the caller gets the exact text
        // shown in the image.
        final String code = GenerateUtils.genFourRandomCode();

        Cage cage = new Cage(null, null, new IGenerator<Color>() {

            @Override
            public Color next() {
                // The same RGB colour (234, 128, 1) is returned on every call, so all captchas
                // share one foreground colour.
                return new Color(234, 128, 1);
            }
        }, null, null, new IGenerator<String>() {

            @Override
            public String next() {
                return code;
            }
        }, null);
        // The stream opened here is passed to draw and closed once the image is written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            cage.draw(code, out);
        }
        return code;
    }

    /**
     * @description 生成验证码图片byte[]
     * @param code 验证码字符
     * @return 验证码图片byte[]
     */
    public static byte[] toCaptcha(String code) throws FileNotFoundException, IOException {

        Cage cage = new Cage(null, null, new IGenerator<Color>() {

            @Override
            public Color next() {
                return new Color(234, 128, 1);
            }
        }, null, null, new IGenerator<String>() {

            @Override
            public String next() {
                return code;
            }
        }, null);
        
        // draw returns the image already encoded in Cage's output format as a byte array instead
        // of writing it to a stream.
        return cage.draw(code);
    }
    
    /**
     * @description 生成验证码图片bufferedImage
     * @param code 验证码字符
     * @return 验证码图片
     */
    public static BufferedImage toCaptchaImg(String code) throws FileNotFoundException, IOException {

        Cage cage = new Cage(null, null, new IGenerator<Color>() {

            @Override
            public Color next() {
                return new Color(234, 128, 1);
            }
        }, null, null, new IGenerator<String>() {

            @Override
            public String next() {
                return code;
            }
        }, null);
        // drawImage returns the unencoded image, leaving any encoding or scaling to the caller.
        return cage.drawImage(code);
    }

}

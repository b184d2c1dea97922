/*
 * Checks QR code creation by decoding each image back with ZXing. Also checks captcha output as a
 * file, a byte array and an image. decode reads the symbol as UTF-8, so the non-ASCII characters
 * in the URL must survive the round trip.
 */
package com.mimevan.framework.baselib.util.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageUtilsTest {

    private static String decode(BufferedImage image) throws Exception {
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))),
                ImmutableMap.of(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
    }

    @Test
    public void qrCodeDecodesBackWithAndWithoutLogo() throws Exception {
        String content = "https://example.com/订单?id=42";
        // Without a logo path, the code must decode to the same text.
        assertEquals(content, decode(QRCodeUtil.createQRCode(content, 'M', 'B', 0, 4, 8, null, 0)));

        File logo = File.createTempFile("logo", ".png");
        logo.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", logo);
        // A blank 8×8 PNG is passed as the logo, with the second argument 'H' and the last
        // argument 5. The code must still decode to the same text.
        BufferedImage withLogo = QRCodeUtil.createQRCode(content, 'H', 'B', 0, 4, 8, logo.getPath(), 5);
        assertEquals(content, decode(withLogo));

        // Text of 1025 characters, and text of 500 characters once the fourth argument is 1
        // instead of 0, make createQRCode return null instead of throwing.
        assertNull(QRCodeUtil.createQRCode(Strings.repeat("x", 1025), 'M', 'B', 0, 4, 8, null, 0));
        assertNull(QRCodeUtil.createQRCode(Strings.repeat("x", 500), 'M', 'B', 1, 4, 8, null, 0));
    }

    @Test
    public void captchaAsFileBytesAndImage() throws Exception {
        File file = File.createTempFile("captcha", ".jpg");
        file.deleteOnExit();
        String code = CaptchaUtils.toCaptcha(file);
        // No open descriptor of this process resolves to the captcha file, so toCaptcha closed it
        // after writing.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
        }
        // The returned code is four digits, and the file reads back as an image.
        assertTrue(code.matches("\\d{4}"));
        assertNotNull(ImageIO.read(file));
        assertTrue(CaptchaUtils.toCaptcha("1234").length > 0);
        assertTrue(CaptchaUtils.toCaptchaImg("1234").getWidth() > 0);
    }
}

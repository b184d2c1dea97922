/*
 * Uploads files and byte arrays through QiniuService, reads each object back over HTTP from
 * StandIns.url() and compares bytes, then checks the upload token's parts and UrlPrefixConverter's
 * prefixing. A second test drives CaptchaService, whose codes live in Redis under the same key the
 * captcha image is stored under.
 */
package com.mimevan.framework.coreservice.qiniu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;
import com.mimevan.framework.StandIns;
import com.mimevan.framework.TestApplication;
import com.mimevan.framework.coreservice.RedisService;
import com.mimevan.framework.middletier.service.CaptchaService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import com.google.common.io.ByteStreams;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class QiniuServiceTest {
    @Autowired
    private QiniuService qiniuService;
    @Autowired
    private CaptchaService captchaService;
    @Autowired
    private RedisService redisService;

    /**
     * Downloads the object stored under key and returns its whole body; try-with-resources closes
     * the stream even when reading fails.
     */
    private static byte[] stored(String key) throws Exception {
        try (InputStream in = new URL(StandIns.url() + "/" + key).openStream()) {
            return ByteStreams.toByteArray(in);
        }
    }

    @Test
    public void uploadsFetchTokensAndPrefix() throws Exception {
        File file = File.createTempFile("qiniu", ".txt");
        file.deleteOnExit();
        Files.write("七牛".getBytes("UTF-8"), file);
        // uploadFile(path) returns the generated key, which is fed straight into stored() to read
        // the object back.
        assertArrayEquals(Files.toByteArray(file), stored(qiniuService.uploadFile(file.getPath())));
        assertEquals("docs/a.txt", qiniuService.uploadFileKey(file.getPath(), "docs/a.txt"));
        assertEquals("docs/b.bin", qiniuService.uploadFileKey(new byte[] { 1, 2, 3 }, "docs/b.bin"));
        assertArrayEquals(new byte[] { 4, 5 }, stored(qiniuService.uploadFile(new byte[] { 4, 5 })));
        // A path that does not exist yields null rather than an exception.
        assertNull(qiniuService.uploadFile(file.getPath() + ".missing"));

        // Copies from the docs/b.bin object uploaded above, so the expected bytes are 1, 2, 3 and
        // this step depends on that earlier upload.
        assertEquals("docs/c.bin", qiniuService.uploadFileByUrl(StandIns.url() + "/docs/b.bin", "docs/c.bin"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, stored("docs/c.bin"));

        // The token splits on colons; the first part must be the access key and the third decodes
        // from base64url to JSON whose scope is the bucket.
        String[] token = qiniuService.getUpToken().split(":");
        assertEquals("test-access-key", token[0]);
        assertTrue(new String(BaseEncoding.base64Url().decode(token[2]), "UTF-8").contains("\"scope\":\"test-bucket\""));

        UrlPrefixConverter converter = new UrlPrefixConverter();
        assertEquals("http://cdn.test/docs/a.txt", converter.convertToEntityAttribute("docs/a.txt"));
        assertEquals("https://other/a.png", converter.convertToEntityAttribute("https://other/a.png"));
    }

    @Test
    public void captchaCodesInRedis() throws Exception {
        // The returned key names both the Redis entry holding the four-digit code and the uploaded
        // image.
        String key = captchaService.uploadCaptcha();
        String code = redisService.get(key);
        assertTrue(code.matches("\\d{4}"));
        assertTrue(captchaService.judgeCaptchaCode(key, code));
        // Judging the same correct code a second time returns false.
        assertFalse(captchaService.judgeCaptchaCode(key, code));
        assertFalse(captchaService.judgeCaptchaCode(key, code + "0"));
        assertTrue(stored(key).length > 0);
        assertTrue(captchaService.captchaImage("1234").getWidth() > 0);
        redisService.del(key);
    }
}

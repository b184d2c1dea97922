/*
 * Spring context initializer for tests, with one local web server per JVM. Static fields create
 * two RSA key pairs and the WebStandIn, which gets the merchant key and the Alipay pair. url()
 * starts the server on first use. initialize then adds a property source carrying the server URL
 * and the application's keys in Base64.
 */
package com.mimevan.framework;

import com.google.common.collect.ImmutableMap;
import com.qiniu.common.Config;
import com.qiniu.common.Zone;

import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MapPropertySource;

import stubs.WebStandIn;

/**
 * Starts the outside-services stand-in once per test JVM and points the settings at it, before any
 * test context is refreshed (registered in META-INF/spring.factories).
 */
public class StandIns implements ApplicationContextInitializer<ConfigurableApplicationContext> {
    public static final String MERCHANT_KEY = "merchant-test-key";
    /** The Alipay gateway's key pair, and the application's own. */
    public static final KeyPair ALIPAY_KEYS = rsa();
    public static final KeyPair APP_KEYS = rsa();
    public static final WebStandIn WEB = new WebStandIn(MERCHANT_KEY, ALIPAY_KEYS);
    private static String url;

    /**
     * Makes a 1024-bit RSA pair. A JVM without RSA would turn the checked exception into
     * IllegalStateException and fail class initialization.
     */
    private static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String base64(Key key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    /**
     * Synchronized and cached in url, so only the first call starts WEB, makes it the proxy and
     * points the Qiniu Config zone and upload host at it. Every later call returns the same URL.
     */
    public static synchronized String url() {
        if (url == null) {
            try {
                url = WEB.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            WEB.useAsProxy();
            Config.zone = new Zone(url, url);
            Config.IO_HOST = url;
        }
        return url;
    }

    @Override
    public void initialize(ConfigurableApplicationContext context) {
        // addFirst puts these values ahead of every other property source. getEncoded gives X.509
        // bytes for public keys and PKCS#8 bytes for the private key, which are then
        // Base64-encoded.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("stand-ins", ImmutableMap.<String, Object>of(
                "stubs.web.url", url(),
                "swao.ali.private_key", base64(APP_KEYS.getPrivate()),
                "swao.ali.public_key", base64(APP_KEYS.getPublic()),
                "swao.ali.alipay_public_key", base64(ALIPAY_KEYS.getPublic()))));
    }
}

package com.mimevan.framework;

import com.google.common.collect.ImmutableMap;
import com.qiniu.common.Config;
import com.qiniu.common.Zone;

import java.io.IOException;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MapPropertySource;

import stubs.WebStandIn;

/**
 * Starts the outside-services stand-in once per test JVM and points the settings at it, before any
 * test context is refreshed (registered in META-INF/spring.factories).
 */
public class StandIns implements ApplicationContextInitializer<ConfigurableApplicationContext> {
    public static final String CUSTOMS_KEY = "customs-test-key";
    public static final WebStandIn WEB = new WebStandIn(CUSTOMS_KEY);
    private static String url;

    public static synchronized String url() {
        if (url == null) {
            try {
                url = WEB.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            WEB.useAsHttpProxy();
            Config.zone = new Zone(url, url);
            Config.IO_HOST = url;
        }
        return url;
    }

    @Override
    public void initialize(ConfigurableApplicationContext context) {
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("stand-ins", ImmutableMap.<String, Object>of("stubs.web.url", url())));
    }
}

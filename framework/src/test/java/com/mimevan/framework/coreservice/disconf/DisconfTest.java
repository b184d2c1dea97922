/*
 * Checks, inside a full Spring Boot context, that the host settings are already in BasicConfig at
 * startup and that calling the update callback's reload makes DisConfigService log exactly one
 * host-change message. An in-memory logback appender is attached to that service's logger only
 * while reload runs, so the assertions see just the events from that call.
 */
package com.mimevan.framework.coreservice.disconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.mimevan.framework.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class DisconfTest {
    @Autowired
    private DisConfigUpdateCallback callback;

    @Test
    public void hostConfigIsLoadedAndReloadReachesTheService() throws Exception {
        assertEquals("127.0.0.1", BasicConfig.getHost());
        assertEquals("8080", BasicConfig.getPort());

        // The cast to the logback Logger is needed because only that type accepts appenders.
        Logger logger = (Logger) LoggerFactory.getLogger(DisConfigService.class);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);
        try {
            callback.reload();
        } finally {
            // Detaching in finally keeps the appender off the shared logger even if reload throws.
            logger.detachAppender(appender);
        }
        assertEquals(1, appender.list.size());
        assertTrue(appender.list.get(0).getFormattedMessage().startsWith("DisConfigService start to change hosts to"));
    }
}

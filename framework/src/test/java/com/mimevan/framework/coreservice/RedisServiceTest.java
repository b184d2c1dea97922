/*
 * Tests the RedisService key-value and pub/sub helpers against a live Redis. Every key uses the
 * s1test: prefix, so the @After method can find and delete whatever a test left, including keys
 * that have not yet expired. The second test subscribes on a pooled connection in its own thread,
 * because subscribe blocks until unsubscribe, and it publishes only once the subscription is seen.
 */
package com.mimevan.framework.coreservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Sets;
import com.mimevan.framework.TestApplication;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class RedisServiceTest {
    @Autowired
    private RedisService redisService;

    @After
    public void clean() {
        for (String key : redisService.keys("s1test:*")) {
            redisService.del(key);
        }
    }

    @Test
    public void keyValueExpiryAndKeys() throws Exception {
        redisService.set("s1test:a", "first", 1L);
        // set does not replace an existing key, so the value stays first; setOrUpdate then
        // replaces it and sets a 100 expiry.
        redisService.set("s1test:a", "second", 1L);
        assertEquals("first", redisService.get("s1test:a"));
        redisService.setOrUpdate("s1test:a", "third", 100L);
        assertEquals("third", redisService.get("s1test:a"));
        redisService.set("s1test:b", "plain");
        assertEquals(Sets.newHashSet("s1test:a", "s1test:b"), redisService.keys("s1test:*"));
        // getKeys takes a pattern like keys; s1test:b* matches only b here.
        assertEquals(Sets.newHashSet("s1test:b"), redisService.getKeys("s1test:b*"));
        redisService.expire("s1test:b", 1L);
        redisService.del("s1test:a");
        assertNull(redisService.get("s1test:a"));
        // setnx returns 1 when it stores the value and 0 when the key exists, keeping the first
        // value.
        assertEquals(1, redisService.setnx("s1test:c", "1", 1));
        assertEquals(0, redisService.setnx("s1test:c", "2", 1));
        // 2100 ms outlasts the 1-second expiries on b and c.
        Thread.sleep(2100);
        assertNull(redisService.get("s1test:b"));
        assertNull(redisService.get("s1test:c"));
    }

    @Test
    public void publishReachesSubscriber() throws Exception {
        // Capacity 1 fits the single expected message; add would throw on a second.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        JedisPubSub subscriber = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                received.add(message);
                // Unsubscribing inside the handler ends the blocking subscribe call, so the thread
                // can exit and close its connection.
                unsubscribe();
            }
        };
        Thread thread = new Thread(() -> {
            try (Jedis jedis = redisService.getResource()) {
                jedis.subscribe(subscriber, "s1test:channel");
            }
        });
        thread.start();
        // Waits at most 50 × 50 ms = 2.5 s for the subscription, because a message published
        // before it is active would be lost.
        for (int i = 0; i < 50 && !subscriber.isSubscribed(); i++) {
            Thread.sleep(50);
        }
        redisService.publish("s1test:channel", "hello");
        assertEquals("hello", received.poll(5, TimeUnit.SECONDS));
        thread.join(5000);
        assertTrue(!thread.isAlive());
    }
}

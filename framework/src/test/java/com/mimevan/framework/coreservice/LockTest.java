/*
 * Covers two locking layers on Redis. The first test takes RedisService and SysService locks on
 * single names and on lists, where a list is taken all or nothing. SysService stores each name
 * under a lock_ prefix. The second test uses LockService, whose lock is AutoCloseable and joins a
 * type and id parts with underscores. That lock can be taken again by the thread holding it, is
 * refused to other threads with LOCK_FAIL, and lapses after a short expiry.
 */
package com.mimevan.framework.coreservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;
import com.mimevan.framework.TestApplication;
import com.mimevan.framework.exception.CustomBizException;
import com.mimevan.framework.model.ApiCodeEnum;
import com.mimevan.framework.model.LyLock;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class LockTest {
    @Autowired
    private RedisService redisService;
    @Autowired
    private SysService sysService;
    @Autowired
    private LockService lockService;

    @Test
    public void redisLockOnANameAndOnAListIsAllOrNone() {
        assertTrue(redisService.lock("test:one"));
        assertFalse(redisService.lock("test:one"));
        assertTrue(redisService.lock(Lists.newArrayList("test:two", "test:three")));
        // test:one is still held, so the list lock fails and must not leave test:four set, which
        // would be a partial lock.
        assertFalse(redisService.lock(Lists.newArrayList("test:four", "test:one")));
        assertNull(redisService.get("test:four"));
        redisService.unlock(Lists.newArrayList("test:one", "test:two", "test:three"));
        assertNull(redisService.get("test:one"));
        assertNull(redisService.get("test:three"));

        assertTrue(sysService.lock("test:sys"));
        assertNotNull(redisService.get("lock_test:sys"));
        // Refused because test:sys is held; once it is unlocked the same list succeeds.
        assertFalse(sysService.lock(Lists.newArrayList("test:sys2", "test:sys")));
        sysService.unlock("test:sys");
        assertTrue(sysService.lock(Lists.newArrayList("test:sys2", "test:sys")));
        sysService.unlock(Lists.newArrayList("test:sys2", "test:sys"));
        assertNull(redisService.get("lock_test:sys2"));
    }

    /**
     * Tries the lock from a fresh thread and reports SUCCESS or the CustomBizException's code;
     * join before get makes the thread's write visible, and a successful lock is released again by
     * close.
     */
    private ApiCodeEnum lockInOtherThread(String name) throws InterruptedException {
        AtomicReference<ApiCodeEnum> result = new AtomicReference<>(ApiCodeEnum.SUCCESS);
        Thread thread = new Thread(() -> {
            try (LyLock lock = lockService.lock("test", name)) {
                result.set(ApiCodeEnum.SUCCESS);
            } catch (CustomBizException e) {
                result.set(e.getApiCodeEnum());
            }
        });
        thread.start();
        thread.join();
        return result.get();
    }

    @Test
    public void lockServiceReentersRefusesOthersAndExpires() throws Exception {
        // The stored key is lock_ followed by type and id joined with an underscore, here
        // lock_test_order1.
        try (LyLock lock = lockService.lock("test", "order1")) {
            assertNotNull(redisService.get("lock_test_order1"));
            assertEquals(ApiCodeEnum.LOCK_FAIL, lockInOtherThread("order1"));
            // The owning thread may lock again; closing that inner handle must not release the
            // outer hold, as the next check shows.
            lockService.lock("test", "order1").close();
            assertEquals(ApiCodeEnum.LOCK_FAIL, lockInOtherThread("order1"));

            // This thread takes test_busy and ends without closing it, leaving a lock owned by a
            // thread that has finished.
            Thread holder = new Thread(() -> lockService.lock("test", "busy"));
            holder.start();
            holder.join();
            try {
                // The list form takes full names; it fails on test_busy, and afterwards order1 is
                // still refused to others, so the failed list does not disturb the held lock.
                lockService.lock(Lists.newArrayList("test_order1", "test_busy"));
                fail("test_busy is held by another thread");
            } catch (CustomBizException e) {
                assertEquals(ApiCodeEnum.LOCK_FAIL, e.getApiCodeEnum());
            }
            assertEquals(ApiCodeEnum.LOCK_FAIL, lockInOtherThread("order1"));
            // clearLock removes a lock whatever thread owns it, which frees the lock left behind
            // above.
            lockService.clearLock("test_busy");
        }
        assertNull(redisService.get("lock_test_order1"));

        // The id parts are joined in order into test_7_8; this lock is never closed, so the 1200
        // ms sleep must outlast its expiry for another thread to succeed.
        lockService.lock("test", 7L, 8L);
        Thread.sleep(1200);
        assertEquals(ApiCodeEnum.SUCCESS, lockInOtherThread("7_8"));
        // The other thread's close removed the key it had taken.
        assertNull(redisService.get("lock_test_7_8"));

        lockService.lock(Lists.newArrayList("test_a", "test_b"));
        lockService.clearLock(Lists.newArrayList("test_a", "test_b"));
        assertNull(redisService.get("lock_test_a"));
    }
}

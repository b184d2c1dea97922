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
        assertTrue(redisService.lock("s2:one"));
        assertFalse(redisService.lock("s2:one"));
        assertTrue(redisService.lock(Lists.newArrayList("s2:two", "s2:three")));
        assertFalse(redisService.lock(Lists.newArrayList("s2:four", "s2:one")));
        assertNull(redisService.get("s2:four"));
        redisService.unlock(Lists.newArrayList("s2:one", "s2:two", "s2:three"));
        assertNull(redisService.get("s2:one"));
        assertNull(redisService.get("s2:three"));

        assertTrue(sysService.lock("s2:sys"));
        assertNotNull(redisService.get("lock_s2:sys"));
        assertFalse(sysService.lock(Lists.newArrayList("s2:sys2", "s2:sys")));
        sysService.unlock("s2:sys");
        assertTrue(sysService.lock(Lists.newArrayList("s2:sys2", "s2:sys")));
        sysService.unlock(Lists.newArrayList("s2:sys2", "s2:sys"));
        assertNull(redisService.get("lock_s2:sys2"));
    }

    private ApiCodeEnum lockInOtherThread(String name) throws InterruptedException {
        AtomicReference<ApiCodeEnum> result = new AtomicReference<>(ApiCodeEnum.SUCCESS);
        Thread thread = new Thread(() -> {
            try (LyLock lock = lockService.lock("s2", name)) {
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
        try (LyLock lock = lockService.lock("s2", "order1")) {
            assertNotNull(redisService.get("lock_s2_order1"));
            assertEquals(ApiCodeEnum.LOCK_FAIL, lockInOtherThread("order1"));
            lockService.lock("s2", "order1").close();
            assertEquals(ApiCodeEnum.LOCK_FAIL, lockInOtherThread("order1"));

            Thread holder = new Thread(() -> lockService.lock("s2", "busy"));
            holder.start();
            holder.join();
            try {
                lockService.lock(Lists.newArrayList("s2_order1", "s2_busy"));
                fail("s2_busy is held by another thread");
            } catch (CustomBizException e) {
                assertEquals(ApiCodeEnum.LOCK_FAIL, e.getApiCodeEnum());
            }
            assertEquals(ApiCodeEnum.LOCK_FAIL, lockInOtherThread("order1"));
            lockService.clearLock("s2_busy");
        }
        assertNull(redisService.get("lock_s2_order1"));

        lockService.lock("s2", 7L, 8L);
        Thread.sleep(1200);
        assertEquals(ApiCodeEnum.SUCCESS, lockInOtherThread("7_8"));
        assertNull(redisService.get("lock_s2_7_8"));

        lockService.lock(Lists.newArrayList("s2_a", "s2_b"));
        lockService.clearLock(Lists.newArrayList("s2_a", "s2_b"));
        assertNull(redisService.get("lock_s2_a"));
    }
}

/*
 * Checks behaviour that aspects add to beans. AspectTarget calls are logged, deprecated calls
 * refused and repeated submissions throttled. AntiAttackService counts attempts per action and
 * mobile number and freezes at the limit. A logback ListAppender attached to the AspectBuilder
 * logger captures the two log lines of one call. The last test races sixteen threads on a fresh
 * number, and exactly one attempt may pass.
 */
package com.mimevan.framework.coreservice.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.google.common.collect.Lists;
import com.mimevan.framework.TestApplication;
import com.mimevan.framework.coreservice.AntiAttackService;
import com.mimevan.framework.coreservice.SysService;
import com.mimevan.framework.exception.CustomBizException;
import com.mimevan.framework.model.ApiCodeEnum;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class AspectBuilderTest {
    @Autowired
    private AspectTarget target;
    @Autowired
    private SysService sysService;
    @Autowired
    private AntiAttackService antiAttackService;

    /**
     * Returns the code of the CustomBizException the call throws; without one, fail raises an
     * AssertionError, so the trailing return is never reached.
     */
    private static ApiCodeEnum codeOf(Runnable call) {
        try {
            call.run();
        } catch (CustomBizException e) {
            return e.getApiCodeEnum();
        }
        fail("no CustomBizException");
        return null;
    }

    @Test
    public void logAspectLogsArgsAndResultWithOneCode() {
        // The cast requires logback as the SLF4J binding; detaching in finally keeps the appender
        // from collecting other tests' output.
        Logger logger = (Logger) LoggerFactory.getLogger(AspectBuilder.class);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);
        try {
            assertEquals("hello 张三 x2", target.greet("张三", 2));
        } finally {
            logger.detachAppender(appender);
        }
        // One call logs exactly two events, arguments first and result second.
        assertEquals(2, appender.list.size());
        String args = appender.list.get(0).getFormattedMessage();
        String result = appender.list.get(1).getFormattedMessage();
        // Arguments are joined with & in call order.
        assertTrue(args, args.contains("args=张三&2"));
        assertTrue(result, result.contains("result=hello 张三 x2"));
        // Takes the 32 characters after code= in the arguments line and requires the same code in
        // the result line, tying both lines to one call.
        String code = args.substring(args.indexOf("code=") + 5, args.indexOf("code=") + 37);
        assertTrue(result.contains("code=" + code));
    }

    @Test
    public void deprecatedThrows() {
        assertEquals(ApiCodeEnum.DEPRECATED, codeOf(() -> target.old()));
    }

    @Test
    public void duplicateSubmissionsWithinASecondAreRefused() throws Exception {
        String data = "dup-" + System.nanoTime();
        assertTrue(sysService.checkDupOperation(data));
        // The same data again inside the window throws OPERATION_FAST.
        assertEquals(ApiCodeEnum.OPERATION_FAST, codeOf(() -> sysService.checkDupOperation(data)));

        String form = data + "-form";
        assertEquals("ok " + form, target.submit(form));
        assertEquals(ApiCodeEnum.OPERATION_FAST, codeOf(() -> target.submit(form)));
        // 2100 ms outlasts the window, after which the same form passes again.
        Thread.sleep(2100);
        assertEquals("ok " + form, target.submit(form));
        // Each two-argument call passes right after a call whose arguments concatenate to the same
        // text, so the duplicate key keeps argument boundaries and count apart.
        assertEquals("ok " + form, target.submit(form, ""));
        assertEquals("ok " + form + "ab", target.submit(form + "a", "b"));
        assertEquals("ok " + form + "ab", target.submit(form, "ab"));
    }

    @Test
    public void attemptCountingFreezesAndUnfreezes() throws Exception {
        // The remainder modulo 100000000 gives a number suffix that changes per run, so counts
        // left from earlier runs do not interfere.
        String mobile = "139" + System.nanoTime() % 100000000;
        assertTrue(antiAttackService.verify("pay", mobile));
        // After one passing verify no attempts are left for pay, so the next pay verify fails,
        // while the other action has its own count.
        assertEquals(0, antiAttackService.getLeftCount("pay", mobile));
        assertTrue(!antiAttackService.verify("pay", mobile));
        assertTrue(antiAttackService.verify("other", mobile));
        // Unfreezing with a null action also clears the pay count, as the next verify passes.
        antiAttackService.unfreeze(null, mobile);
        assertTrue(antiAttackService.verify("pay", mobile));
        // That verify used the only attempt, so verifyAttackCount throws ACCOUNT_FROZEN.
        assertEquals(ApiCodeEnum.ACCOUNT_FROZEN, codeOf(() -> antiAttackService.verifyAttackCount("pay", mobile, "密码错误")));
        antiAttackService.unfreeze("pay", mobile);
        // After unfreezing, the count is absent rather than zero.
        assertEquals(null, antiAttackService.getAttackCount("pay", mobile));

        String racer = "138" + System.nanoTime() % 100000000;
        // Every thread waits on this latch, so the verify calls start together and overlap as much
        // as possible.
        CountDownLatch start = new CountDownLatch(1);
        AtomicInteger passed = new AtomicInteger();
        List<Thread> threads = Lists.newArrayList();
        for (int i = 0; i < 16; i++) {
            threads.add(new Thread(() -> {
                try {
                    start.await();
                } catch (InterruptedException e) {
                    return;
                }
                if (antiAttackService.verify("pay", racer)) {
                    passed.incrementAndGet();
                }
            }));
            threads.get(i).start();
        }
        start.countDown();
        for (Thread thread : threads) {
            thread.join();
        }
        // Exactly one of sixteen concurrent verifies passes and the count reads "1", so the check
        // and the increment must act as one step.
        assertEquals(1, passed.get());
        assertEquals("1", antiAttackService.getAttackCount("pay", racer));
        antiAttackService.unfreeze("pay", racer);
    }
}

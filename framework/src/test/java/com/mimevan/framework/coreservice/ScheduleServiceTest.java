/*
 * Schedules a Quartz job on an every-second cron that counts down a shared latch, and waits for
 * two runs. It then checks lookup, duplicate creation, deletion and a bad cron expression. The job
 * reports back through a static latch because Quartz creates the job from its class.
 */
package com.mimevan.framework.coreservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimevan.framework.TestApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class ScheduleServiceTest {
    /**
     * Two runs release the wait; the latch is static because each run gets a job instance the test
     * never sees.
     */
    static final CountDownLatch RUNS = new CountDownLatch(2);

    public static class CountingJob implements Job {
        @Override
        public void execute(JobExecutionContext context) {
            RUNS.countDown();
        }
    }

    @Autowired
    private ScheduleService scheduleService;

    @Test
    public void cronJobRunsIsFoundAndDeleted() throws Exception {
        assertTrue(scheduleService.createJob("counting-job", CountingJob.class, "0/1 * * * * ?"));
        assertTrue(RUNS.await(10, TimeUnit.SECONDS));
        assertEquals(CountingJob.class, scheduleService.findJob("counting-job").getJobClass());
        // A second job under the same name returns false instead of replacing the first.
        assertFalse(scheduleService.createJob("counting-job", CountingJob.class, "0/1 * * * * ?"));
        assertTrue(scheduleService.deleteJob("counting-job"));
        assertNull(scheduleService.findJob("counting-job"));
        // Deleting a job that no longer exists still returns true.
        assertTrue(scheduleService.deleteJob("counting-job"));
        // An unparsable cron expression returns false rather than throwing.
        assertFalse(scheduleService.createJob("bad-cron", CountingJob.class, "not a cron"));
    }
}

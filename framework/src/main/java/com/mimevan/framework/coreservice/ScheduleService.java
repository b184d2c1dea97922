/*
 * Wraps one Quartz scheduler, which is created and started when the bean is initialised and shut
 * down when it is destroyed, and lets callers add, remove or look up jobs by name. Each job is
 * stored durably under its name with a cron trigger. Callers get a boolean or null back instead of
 * exceptions. All three operations use the shared sched field, so they rely on init having run
 * first.
 */
package com.mimevan.framework.coreservice;

import com.mimevan.framework.baselib.util.base.LogUtils;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ScheduleService {
    private static Logger log = LoggerFactory.getLogger(ScheduleService.class);

    Scheduler sched = null;

    @PostConstruct
    private void init() throws SchedulerException {
        sched = new StdSchedulerFactory().getScheduler();
        sched.start();
    }

    @PreDestroy
    private void destroy() throws SchedulerException {
        sched.shutdown();
    }

    /**
     * cls must be a Quartz Job class, and the name is the only key, so later deleteJob or findJob
     * calls must pass the same string.
     */
    public boolean createJob(String jobName, Class cls, String cronExpression) {
        try {
            JobDetail jobDetail = JobBuilder.newJob(cls)
                    .storeDurably(true)
                    .withIdentity(jobName)
                    .build();
            CronTrigger trigger = TriggerBuilder.newTrigger()
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)) //每分钟 0 0/1 * * * ?      每2秒 0/2 * * * * ?
                    .build();

            // A SchedulerException, such as a duplicate name, or the RuntimeException of an invalid
            // cron expression, is swallowed and reported only as false.
            sched.scheduleJob(jobDetail, trigger);
            log.info(LogUtils.gen("createJob", "jobName", jobName, "cls", cls.getName(), "cronExpression", cronExpression));
            return true;
        } catch (SchedulerException | RuntimeException e) {
        }//endtry
        return false;
    }

    public boolean deleteJob(String jobName) {
        try {
            log.info(LogUtils.gen("deleteJob", "jobName", jobName));
            JobKey jobKey = JobKey.jobKey(jobName);
            // A missing job counts as deleted, so deleting the same name twice returns true both
            // times.
            if ( ! sched.checkExists( jobKey )) {
                return true;
            }//endif
            // Quartz removes the job together with its triggers and reports whether a job was
            // found and deleted.
            return sched.deleteJob( jobKey );
        } catch (SchedulerException e) {
        }//endtry
        return false;
    }

    public JobDetail findJob(String jobName) {
        try {
            JobDetail job = null;
            JobKey jobKey = JobKey.jobKey(jobName);
            // Null comes back both when no job has the name and when the lookup throws, so callers
            // cannot tell these apart.
            if ( sched.checkExists( jobKey )) {
                job = sched.getJobDetail(jobKey);
            }//endif
            return job;
        } catch (SchedulerException e) {
        }//endtry
        return null;
    }

}

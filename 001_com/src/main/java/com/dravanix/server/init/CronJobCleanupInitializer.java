/*
 * Cleans the Quartz scheduler at startup in two passes. First it deletes every job whose detail is
 * not durable or cannot be read. Then it reads the "cronBeanName" entry of each remaining job and
 * deletes jobs whose bean name has no definition in the Spring application context. enabled()
 * limits this to job stores that support persistence, and falls back to running when that cannot
 * be determined. A failure to list jobs ends the run with an error log, while a failure to delete
 * one job is logged and the rest continue.
 */
package com.dravanix.server.init;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Removes all non-durable cron jobs from the scheduler. In addition, cron jobs
 * whose corresponding bean is no longer existing will be removed as well.
 * </p>
 */
@Log4j2
@Order(16)
@Component
public class CronJobCleanupInitializer implements IStartupInitializer, ApplicationContextAware {

    private ApplicationContext applicationContext;

    private Scheduler scheduler;

    @Override
    public boolean enabled() {
        try {
            return scheduler.getMetaData().isJobStoreSupportsPersistence();
        } catch (SchedulerException e) {
            log.warn("Could not determine if the job store supports persistence. Enabling the cron job cleanup initializer.", e);
            return true;
        }
    }

    @Override
    public void init() {
        try {
            removeNonDurableCronJobs(scheduler);
        } catch (SchedulerException e) {
            log.error("Could not clean up cron jobs.", e);
            return;
        }
        Map<String, JobKey> cronJobsByBeanName;
        try {
            // Read after the first pass, so jobs already deleted there are no longer listed.
            cronJobsByBeanName = getAllCronJobs(scheduler);
        } catch (SchedulerException e) {
            log.error("Could not clean up cron jobs.", e);
            return;
        }

        for (Map.Entry<String, JobKey> entry : cronJobsByBeanName.entrySet()) {
            // Jobs without a cronBeanName entry share the null key, and HashMap keeps only one of
            // them; that entry is skipped rather than checked against the context.
            if (entry.getKey() == null) {
                continue;
            }
            try {
                // getBean throws NoSuchBeanDefinitionException when no bean has that name; only
                // that case deletes the job, and the returned bean is not used.
                applicationContext.getBean(entry.getKey());
            } catch (NoSuchBeanDefinitionException e) {
                deleteCronJob(entry.getValue());
            }
        }
    }

    private void removeNonDurableCronJobs(Scheduler scheduler) throws SchedulerException {
        List<JobKey> nonDurableCronJobs = getNonDurableCronJobs(scheduler);
        nonDurableCronJobs.forEach(this::deleteCronJob);
    }

    private List<JobKey> getNonDurableCronJobs(Scheduler scheduler) throws SchedulerException {
        return scheduler.getJobKeys(GroupMatcher.anyGroup())
            .stream()
            .filter(key -> {
                try {
                    return !scheduler.getJobDetail(key).isDurable();
                } catch (SchedulerException e) {
                    // A job whose detail cannot be read is counted as non-durable and deleted in
                    // the first pass.
                    return true;
                }
            })
            .collect(Collectors.toList());
    }

    private Map<String, JobKey> getAllCronJobs(Scheduler scheduler) throws SchedulerException {
        Map<String, JobKey> result = new HashMap<>();
        Set<JobKey> keys = scheduler.getJobKeys(GroupMatcher.anyGroup());
        for (JobKey key : keys) {
            JobDataMap jobDataMap = scheduler.getJobDetail(key).getJobDataMap();
            String cronBeanName = (String) jobDataMap.get("cronBeanName");
            // Bean names are map keys, so when two jobs share a name only the last one put is kept
            // and checked.
            result.put(cronBeanName, key);
        }
        return result;
    }

    /**
     * Catches and logs SchedulerException itself, so one failed deletion stops neither the forEach
     * in the first pass nor the loop in init().
     */
    private void deleteCronJob(JobKey jobKey) {
        try {
            scheduler.deleteJob(jobKey);
            log.info(
                "Deleted cron job with job key '{}' since the corresponding cron bean is no longer existing or cron is not durable.",
                jobKey);
        } catch (SchedulerException e) {
            log.error("Could not delete cron job with job key '{}'.", jobKey, e);
        }
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Autowired
    public void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

}

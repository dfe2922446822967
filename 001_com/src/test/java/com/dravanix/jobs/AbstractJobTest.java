package com.dravanix.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.AbstractApplicationTest;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Base of the job tests: runs a job through the server's own Quartz scheduler and waits for that run.
 */
abstract class AbstractJobTest extends AbstractApplicationTest {

    /** Job data entry that marks the run started by a test; no cron bean has a property of that name. */
    private static final String RUN_ID = "jobsTestRunId";

    @Autowired
    protected Scheduler scheduler;

    @Autowired
    protected ApplicationContext applicationContext;


    /**
     * Fires the job once (scheduler.triggerJob), waits until that run has finished, fails with the job's exception
     * and checks that the run was done by the Spring bean of the cron bean class.
     */
    protected void runJob(String jobName, Class<?> cronBeanClass) throws Exception {
        final JobKey jobKey = JobKey.jobKey(jobName);
        final String runId = UUID.randomUUID().toString();
        final CompletableFuture<JobExecutionContext> finished = new CompletableFuture<>();
        final String listenerName = "jobs-test-" + runId;
        scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
            @Override
            public String getName() {
                return listenerName;
            }

            @Override
            public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
                if (runId.equals(context.getMergedJobDataMap().get(RUN_ID))) {
                    if (jobException != null) {
                        finished.completeExceptionally(jobException);
                    } else {
                        finished.complete(context);
                    }
                }
            }
        }, KeyMatcher.keyEquals(jobKey));
        try {
            final JobDataMap data = new JobDataMap();
            data.put(RUN_ID, runId);
            scheduler.triggerJob(jobKey, data);
            final JobExecutionContext context = finished.get(60, TimeUnit.SECONDS);
            assertThat(context.getJobInstance()).isSameAs(applicationContext.getBean(cronBeanClass));
        } finally {
            scheduler.getListenerManager().removeJobListener(listenerName);
        }
    }

    protected static String unique(String prefix) {
        return prefix + "-" + UUID.randomUUID();
    }
}

package com.dravanix.server.cron;

import java.text.ParseException;

import org.springframework.scheduling.quartz.CronTriggerFactoryBean;

/**
 * Cron trigger factory whose trigger can be stored in a persistent (JDBC) job store. The plain
 * factory puts the JobDetail into the trigger's job data, which a persistent store cannot
 * serialize; this one removes it again. The trigger still names its job by key.
 */
public class PersistableCronTriggerFactoryBean extends CronTriggerFactoryBean {

    /** Key under which the plain factory puts the JobDetail into the job data. */
    static final String JOB_DETAIL_KEY = "jobDetail";

    @Override
    public void afterPropertiesSet() throws ParseException {
        super.afterPropertiesSet();
        getJobDataMap().remove(JOB_DETAIL_KEY);
    }
}

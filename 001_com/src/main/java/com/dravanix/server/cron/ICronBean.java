package com.dravanix.server.cron;

import org.quartz.Job;

/**
 * A Quartz job that is a Spring bean. The job detail names the bean in its "cronBeanName" job data,
 * and a disabled cron bean skips its runs.
 */
public interface ICronBean extends Job {

    /** Name of the job data entry holding the name of the cron bean. */
    String CRON_BEAN_NAME = "cronBeanName";

    boolean isEnabled();

    void setEnabled(boolean enabled);
}

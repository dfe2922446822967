package com.dravanix.server.cron;

import java.util.Map;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.springframework.scheduling.quartz.JobDetailFactoryBean;

/**
 * Builds the bean pair of a scheduled job: a durable job detail that names the cron bean, and a
 * persistable cron trigger for it.
 */
public interface ICronConfiguration {

    /**
     * @param jobClass     class of the cron bean
     * @param cronBeanName name of the Spring bean that runs the job, stored as job data
     *                     {@value ICronBean#CRON_BEAN_NAME}
     */
    default JobDetailFactoryBean getJobDetailFactoryBean(final Class<? extends Job> jobClass, final String cronBeanName) {
        final JobDetailFactoryBean factoryBean = new JobDetailFactoryBean();
        factoryBean.setJobClass(jobClass);
        // Durable, so the job stays stored even while no trigger refers to it.
        factoryBean.setDurability(true);
        factoryBean.setJobDataAsMap(Map.of(ICronBean.CRON_BEAN_NAME, cronBeanName));
        return factoryBean;
    }

    default PersistableCronTriggerFactoryBean getCronTriggerFactoryBean(final JobDetail jobDetail, final String cronExpression) {
        final PersistableCronTriggerFactoryBean factoryBean = new PersistableCronTriggerFactoryBean();
        factoryBean.setJobDetail(jobDetail);
        factoryBean.setCronExpression(cronExpression);
        return factoryBean;
    }
}

package com.dravanix.server.cron;

import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.quartz.SchedulerFactoryBeanCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * The Quartz scheduler of the server, under the bean name "schedulerFactoryBean" that the cron
 * components look it up by; its product is the {@link org.quartz.Scheduler} bean. It schedules every
 * job detail and trigger bean the cron configurations declare, and the customizers (the
 * {@link CronBeanJobFactory}) set the job factory that runs each job on its cron bean. No data
 * source is set, so the jobs are kept in memory and built anew from the bean definitions at every
 * start. Spring Boot's own Quartz scheduler backs off, as this bean exists.
 */
@Configuration
public class SchedulerConfiguration {

    @Bean
    SchedulerFactoryBean schedulerFactoryBean(ObjectProvider<JobDetail> jobDetails,
            ObjectProvider<Trigger> triggers,
            ObjectProvider<SchedulerFactoryBeanCustomizer> customizers) {
        final SchedulerFactoryBean schedulerFactoryBean = new SchedulerFactoryBean();
        schedulerFactoryBean.setJobDetails(jobDetails.orderedStream().toArray(JobDetail[]::new));
        schedulerFactoryBean.setTriggers(triggers.orderedStream().toArray(Trigger[]::new));
        customizers.orderedStream().forEach(customizer -> customizer.customize(schedulerFactoryBean));
        return schedulerFactoryBean;
    }
}

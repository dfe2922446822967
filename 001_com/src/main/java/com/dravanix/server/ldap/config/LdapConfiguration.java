/*
 * Schedules a Quartz job that runs DeleteLdapUserCronBean on the cron expression from
 * dravanix.ldap.cleanup.interval. ldapCleanupJob defines the durable job, and ldapCleanupTrigger
 * takes that job's detail and attaches the expression.
 */
package com.dravanix.server.ldap.config;

import com.dravanix.server.cron.DeleteLdapUserCronBean;
import com.dravanix.server.cron.PersistableCronTriggerFactoryBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Setter;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.JobDetailFactoryBean;

/**
 * ldap general configuration
 */
@Configuration
public class LdapConfiguration {
    /**
     * The cron string is passed unchanged to the trigger and is read only when the trigger bean is
     * built.
     */
    @Value("${dravanix.ldap.cleanup.interval}")
    @Setter
    private String cleanupInterval;


    @Bean
    public PersistableCronTriggerFactoryBean ldapCleanupTrigger(@Qualifier("ldapCleanupJob") JobDetailFactoryBean ldapCleanupJob) {
        var bean = new PersistableCronTriggerFactoryBean();
        // getObject returns null until the factory bean is initialised. requireNonNull turns that
        // case into an immediate failure instead of a trigger without a job.
        bean.setJobDetail(Objects.requireNonNull(ldapCleanupJob.getObject()));
        bean.setCronExpression(cleanupInterval);
        return bean;
    }

    @Bean
    public JobDetailFactoryBean ldapCleanupJob() {
        JobDetailFactoryBean bean = new JobDetailFactoryBean();
        bean.setJobClass(DeleteLdapUserCronBean.class);
        // Durable: Quartz keeps the job stored even when no trigger refers to it.
        bean.setDurability(true);
        Map<String, String> map = new HashMap<>();
        // Puts the bean name in the job data for the job class to read.
        map.put("cronBeanName", "deleteLdapUserCronBean");
        bean.setJobDataAsMap(map);
        return bean;
    }
}

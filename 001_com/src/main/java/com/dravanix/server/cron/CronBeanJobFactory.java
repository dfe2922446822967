package com.dravanix.server.cron;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.boot.autoconfigure.quartz.SchedulerFactoryBeanCustomizer;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.scheduling.quartz.SpringBeanJobFactory;
import org.springframework.stereotype.Component;

/**
 * Job factory of the scheduler: a job runs on its cron bean, the Spring bean named in the job data
 * {@value ICronBean#CRON_BEAN_NAME}, so the bean's injected collaborators and its enabled flag
 * apply. When that name does not denote a bean of the job class, the only bean of the job class is
 * used; a job class without its cron bean is not run.
 */
@Component
public class CronBeanJobFactory extends SpringBeanJobFactory implements SchedulerFactoryBeanCustomizer {

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) {
        super.setApplicationContext(applicationContext);
        this.applicationContext = applicationContext;
    }

    @Override
    public void customize(final SchedulerFactoryBean schedulerFactoryBean) {
        schedulerFactoryBean.setJobFactory(this);
    }

    @Override
    protected Object createJobInstance(final TriggerFiredBundle bundle) throws Exception {
        final JobDetail jobDetail = bundle.getJobDetail();
        final Class<? extends Job> jobClass = jobDetail.getJobClass();

        final Object cronBeanName = jobDetail.getJobDataMap().get(ICronBean.CRON_BEAN_NAME);
        if (cronBeanName instanceof String beanName && applicationContext.containsBean(beanName)
                && applicationContext.isTypeMatch(beanName, jobClass)) {
            return applicationContext.getBean(beanName);
        }

        final String[] beanNames = applicationContext.getBeanNamesForType(jobClass);
        if (beanNames.length == 1) {
            return applicationContext.getBean(beanNames[0]);
        }

        throw new SchedulerException("No single cron bean of type " + jobClass.getName() + " for job " + jobDetail.getKey());
    }
}

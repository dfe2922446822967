/*
 * Applies a new cron expression to a Quartz cron trigger bean and reschedules its job. reconfigure
 * first records the trigger's current expression. It then lets DefaultBeanReconfigurer write the
 * new value onto the bean, builds a trigger from the updated bean, and hands it to the scheduler
 * bean named "schedulerFactoryBean" under the same trigger key. If the scheduler throws, the
 * parent call runs again with the recorded expression.
 */
package com.dravanix.config.reconfigure;

import com.dravanix.config.manager.IConfigManager;

import java.io.Serializable;

import lombok.extern.log4j.Log4j2;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.springframework.context.ApplicationContextAware;
import org.springframework.transaction.annotation.Transactional;

@Log4j2
public class CronBeanReconfigurer extends DefaultBeanReconfigurer implements ApplicationContextAware {

  public CronBeanReconfigurer(final IConfigManager configManager) {
    super(configManager);
  }

  @Override
  @Transactional
  public void reconfigure(final String beanName, final BeanPropertyDefinition def, final Serializable newValue)
    throws BeanReconfigureException {
    // Read before the parent call, because afterwards the bean already holds the new value and the
    // old one could no longer be restored.
    final String previousExpression = ((CronTriggerImpl) applicationContext.getBean(beanName)).getCronExpression();
    super.reconfigure(beanName, def, newValue);
    // Looked up again after the property write, so this is the bean in its updated state, which
    // serves as the base of the new trigger.
    final CronTriggerImpl oldTrigger = (CronTriggerImpl) applicationContext.getBean(beanName);
    final Scheduler scheduler = (Scheduler) applicationContext.getBean("schedulerFactoryBean");
    try {
      updateTrigger(beanName, oldTrigger, scheduler, (String) newValue);
    } catch (final SchedulerException e) {
      // Scheduler errors are logged and the property change made by the parent call is reverted,
      // so the bean keeps matching the schedule the scheduler still runs.
      log.warn("Error while rescheduling {}", oldTrigger.getJobName(), e);
      super.reconfigure(beanName, def, previousExpression);
    }
  }

  private void updateTrigger(final String beanName, final CronTriggerImpl oldTrigger,
      final Scheduler scheduler, final String newValue) throws SchedulerException {
    // The old trigger's builder carries over its key, job and other settings, and only the
    // schedule is replaced; newValue must be a String holding a cron expression.
    final CronTrigger trigger = oldTrigger.getTriggerBuilder()
                                          .withSchedule(CronScheduleBuilder.cronSchedule(newValue))
                                          .build();
    log.info("Updating cron trigger of bean: {} from {} -> {}", beanName, oldTrigger.getCronExpression(),
             trigger.getCronExpression());
    // Replaces the trigger stored under the old key with the newly built one.
    scheduler.rescheduleJob(oldTrigger.getKey(), trigger);
  }
}

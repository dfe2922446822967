/*
 * Deletes server event log entries older than a configured number of days, in one transaction per
 * run. The cutoff is the current instant minus keepInDays, converted to epoch milliseconds, and
 * every entry whose created date is strictly below it is removed. The run logs the deleted count
 * at debug level, and again at info only when something was deleted.
 */
package com.dravanix.server.cron;

import com.dravanix.server.persistence.misc.IServerEventLogRepository;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * A CronJob which deletes ServerEvents which have been older than x days (value from property file). 
 */
@Log4j2
@Component
@DisallowConcurrentExecution
public class ServerEventCleanUpCronBean extends AbstractExecuteInOneTransactionCronBean {
    
    private IServerEventLogRepository serverEventLogRepository;

    /**
     * Retention in days: with 30, a run deletes entries created more than 30 days before
     * getCurrentDate().
     */
    @Value("${dravanix.servereventlog.cleanup.servereventlog.keepindays}")
    private int keepInDays;


    @Override
    public void doExecuteInOneTransaction() {
        final long decisiveTimestamp = getDecisiveTimestamp();
        final long deletedCount = serverEventLogRepository.deleteByCreatedDateLessThan(decisiveTimestamp);
        log.debug("Decisive timestamp for {} is {} ms (deleted #{} entries)", this.getClass().getSimpleName(), decisiveTimestamp, deletedCount);
        if (deletedCount > 0) {
            log.info("Deleted #{} server event logs which have been older than {} days", deletedCount, keepInDays);
        }
    }

    /**
     * Protected so the clock can be replaced, which makes getDecisiveTimestamp() reproducible.
     */
    protected Instant getCurrentDate() {
        return Instant.now();
    }
    
    protected long getDecisiveTimestamp() {
        return getCurrentDate()
            .minus(keepInDays, ChronoUnit.DAYS)
            .toEpochMilli();
    }


    /**
     * Binds the job's on/off switch to a property and passes it to the base class.
     */
    @Override
    @Autowired
    public void setEnabled(@Value("${dravanix.servereventlog.cleanup.servereventlog.enabled}") final boolean enabled) {
        super.setEnabled(enabled);
    }
        
    public void setKeepInDays(final int keepInDays) {
        this.keepInDays = keepInDays;
    }

    @Autowired
    public void setServerEventLogRepository(final IServerEventLogRepository serverEventLogRepository) {
        this.serverEventLogRepository = serverEventLogRepository;
    }

}

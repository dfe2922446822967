/*
 * Runs the server report job in one transaction. It builds and sends the server report, then
 * removes feature event log entries older than the moment report creation started.
 */
package com.dravanix.server.cron;

import com.dravanix.server.manager.report.IReportManager;
import com.dravanix.server.persistence.misc.IServerEventLogRepository;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Cron bean for the server report job.
 */
@Component
@DisallowConcurrentExecution
public class ServerReportCronBean extends AbstractExecuteInOneTransactionCronBean {

    private IReportManager reportManager;

    private IServerEventLogRepository eventLogRepository;


    @Override
    public void doExecuteInOneTransaction() {
        // The returned start time is the cutoff for the delete below, so the report must run
        // first. Entries logged after that start are kept.
        final long startCreationReportTime = reportManager.createAndSendServerReport();
        eventLogRepository.deleteAllFeatureEventLogsLessThan(startCreationReportTime);
    }


    @Override
    @Autowired
    public void setEnabled(@Value("${dravanix.server.report.enabled}") final boolean enabled) {
        super.setEnabled(enabled);
    }

    @Autowired
    public void setEventLogRepository(final IServerEventLogRepository eventLogRepository) {
        this.eventLogRepository = eventLogRepository;
    }

    /**
     * The qualifier selects the bean named reportManager when several IReportManager beans exist.
     */
    @Autowired
    public void setReportManager(@Qualifier("reportManager") final IReportManager reportManager) {
        this.reportManager = reportManager;
    }

}

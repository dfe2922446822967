package com.dravanix.secumails.domain.protocol.model;

import com.dravanix.server.cron.AbstractExecuteInOneTransactionCronBean;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.jetbrains.annotations.NotNull;
import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The job does its work only while the download protocol is enabled (a config value that the
 * configuration form switches, set on this bean as it changes) and the separate cleanup.enabled
 * flag is set, both decided through isEnabled.
 */
@Component
@DisallowConcurrentExecution
@Log4j2
public class DownloadProtocolCleanUpCronJob extends AbstractExecuteInOneTransactionCronBean {

    private final @NotNull Boolean protocolDownloadCleanupEnabled;
    /**
     * This holds the age threshold in days passed to cleanUp, not a schedule interval.
     */
    private final @NotNull Integer cleanupInterval;

    private final CleanUpDownloadProtocol cleanUpDownloadProtocol;

    @Setter
    @Value("${dravanix.delivery.protocol.download.enabled}")
    private boolean protocolDownloadEnabled;

    public DownloadProtocolCleanUpCronJob(
        @Value("${dravanix.delivery.protocol.download.cleanup.enabled}")
        final Boolean protocolDownloadCleanupEnabled,
        @Value("${dravanix.delivery.protocol.download.cleanup.threshold.days}")
        final Integer cleanupInterval,
        final CleanUpDownloadProtocol cleanUpDownloadProtocol
    ) {
        this.protocolDownloadCleanupEnabled = protocolDownloadCleanupEnabled;
        this.cleanupInterval = cleanupInterval;
        this.cleanUpDownloadProtocol = cleanUpDownloadProtocol;
    }

    @Override
    public boolean isEnabled() {
        return protocolDownloadEnabled && protocolDownloadCleanupEnabled;
    }

    @Override
    public void doExecuteInOneTransaction() {
        cleanUpDownloadProtocol.cleanUp(cleanupInterval);
    }

}

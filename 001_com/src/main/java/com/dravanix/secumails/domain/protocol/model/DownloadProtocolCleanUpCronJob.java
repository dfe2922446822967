package com.dravanix.secumails.domain.protocol.model;

import com.dravanix.server.cron.AbstractExecuteInOneTransactionCronBean;

import lombok.extern.log4j.Log4j2;

import org.jetbrains.annotations.NotNull;
import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * The bean exists only when download protocol is enabled. The separate cleanup.enabled flag then
 * decides through isEnabled whether the job does any work.
 */
@ConditionalOnProperty(
    prefix = "dravanix.delivery.protocol.download",
    name = "enabled",
    havingValue = "true"
)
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
        return protocolDownloadCleanupEnabled;
    }

    @Override
    public void doExecuteInOneTransaction() {
        cleanUpDownloadProtocol.cleanUp(cleanupInterval);
    }

}

/*
 * Common base for antivirus review providers. It maps review result 1 to the virus-blocked heading
 * and description message keys. It also turns a scan exception on a share into a numeric result,
 * according to the blockWhenExceptionOccurs setting.
 */
package com.dravanix.server.manager.review;

import com.dravanix.model.IShare;

import java.io.IOException;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

@Log4j2
public abstract class AbstractAVReviewProvider extends BaseReviewProvider {
    private static final String MESSAGE_REVIEWING_BLOCKED_VIRUS = "reviewing.blocked.virus";
    private static final String MESSAGE_REVIEWING_BLOCKED_VIRUS_DESCRIPTION =
            "reviewing.blocked.virus.description";

    @Override
    public Map<Integer, String> getReviewResultsToHeadingMap() {
        return Map.of(1, MESSAGE_REVIEWING_BLOCKED_VIRUS);
    }

    @Override
    public Map<Integer, String> getReviewResultsToDescriptionMap() {
        return Map.of(1, MESSAGE_REVIEWING_BLOCKED_VIRUS_DESCRIPTION);
    }

    /**
     * Logs the failure together with the provider's scan status, then returns 99 if blocking on
     * errors is configured and 0 otherwise; ClamAVReviewProvider returns this value from
     * checkDeliveryShare.
     */
    protected int handleException(Exception e, IShare share) {
        log.error("Could not scan parts of share [{}] using {} in status '{}'",
                share.getUuid(),
                this.getClass().getSimpleName(),
                getScanStatus(), e);
        if (blockWhenExceptionOccurs) {
            log.error("Blocking share [{}] as it could not be scanned.", share.getUuid(), e);
            return 99;
        }
        log.info("Not blocking share [{}], which could not be reviewed, due to configuration.", share.getUuid());
        return 0;
    }

    /**
     * Default status text for the error log when a subclass does not override it.
     */
    protected String getScanStatus() {
        return "UNKNOWN";
    }

    @Override
    public void close()
            throws IOException {
    }
}

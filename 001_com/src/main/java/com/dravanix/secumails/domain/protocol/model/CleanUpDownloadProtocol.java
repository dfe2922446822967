/*
 * Deletes download protocol entries older than a number of days: cleanUp turns the day count into
 * a cut-off instant, hands it to DownloadProtocoller for deletion, and logs how many rows went.
 */
package com.dravanix.secumails.domain.protocol.model;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.transaction.annotation.Transactional;

@Log4j2
@AllArgsConstructor
public class CleanUpDownloadProtocol {

    private DownloadProtocoller downloadProtocoller;

    @Transactional
    public void cleanUp(final Integer thresholdDays) {
        final var deletedRows = downloadProtocoller.deleteDownloadProtocolsOlderThan(
            calculateInstant(Instant.now(), thresholdDays)
        );
        log.info("Deleted #{} download protocol entries", deletedRows);
    }

    // Moves the reference back by the given number of whole days, counted in seconds
    Instant calculateInstant(final Instant timeReference, final long thresholdDays) {
        // Long arithmetic keeps large day counts from overflowing int; for example, 30 days gives
        // 2,592,000 seconds before the reference.
        return timeReference.minusSeconds(thresholdDays * 24 * 60 * 60);
    }

}

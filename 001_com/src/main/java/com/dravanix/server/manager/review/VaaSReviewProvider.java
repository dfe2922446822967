/*
 * Scans the files of a share, or one stored file, with a VaaS client and maps each verdict to a
 * result. setVaasClient supplies the client, initialize connects it, and close disconnects it.
 * checkDeliveryShare walks the share's file streams, which are limited by the configured maximum
 * size, and scans them one at a time through scanStream. It returns the first non-zero code, or
 * hands any exception to handleException. doFileReview runs the same verdict checks for a single
 * stream but returns a FileReviewResult and wraps every failure in AntivirusScanException.
 */
package com.dravanix.server.manager.review;

import com.dravanix.model.IShare;
import com.dravanix.server.manager.review.client.AntivirusScanException;
import com.dravanix.server.manager.share.StorageInputStreamIterator;
import com.dravanix.storage.StorageInputStream;
import com.dravanix.util.FileUtil;

import de.gdata.vaas.exceptions.VaasAuthenticationException;
import de.gdata.vaas.messages.VaasVerdict;
import de.gdata.vaas.messages.Verdict;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.Getter;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;
import org.springframework.util.MimeType;

@Getter
@Component
public class VaaSReviewProvider extends AbstractAVReviewProvider {

    private static final Logger log = LogManager.getLogger(VaaSReviewProvider.class);

    @Value("${dravanix.reviewing.provider.vaas.activated}")
    private boolean activated;

    /**
     * Kept as text and parsed by FileUtil.parseToBytes on each checkDeliveryShare call, so a bad
     * value fails only when a share is reviewed.
     */
    @Value("${dravanix.reviewing.provider.vaas.max.filesize}")
    private String maxFileSizeString;

    /**
     * When null or empty, isAllowedMimeType lets every mime type through.
     */
    @Value("${dravanix.reviewing.mimeTypes.allowed}")
    private String[] allowedMimeTypes;

    private IVaas vaasClient;

    @Override
    public void initialize() {
        try {
            this.vaasClient.connect();
        } catch (IOException | VaasAuthenticationException | TimeoutException exception) {
            throw new VaasRuntimeException("Unable to connect to VaaS", exception);
        } catch (InterruptedException exception) {
            // Restores the interrupt flag before rethrowing, so callers up the stack can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw new VaasRuntimeException("Connection to VaaS was interrupted", exception);
        }
    }

    @Override
    public int checkDeliveryShare(IShare share) {
        StorageInputStreamIterator iterator = getFilesContentAsStreams(share, FileUtil.parseToBytes(maxFileSizeString));
        String shareUuid = share.getUuid();

        while (iterator.hasNext()) {
            // Try-with-resources closes each stream before the next one is fetched, and also on an
            // early return.
            try (StorageInputStream inputStream = iterator.next()) {
                int result = scanStream(inputStream, shareUuid);
                // stop at the first file that is not clean
                if (result != 0) {
                    return result;
                }
            } catch (Exception exception) {
                // Any exception ends the review of the whole share, including one from next() or a
                // share UUID that does not parse; files after it are not scanned.
                return handleException(exception, share);
            }
        }

        log.info("No virus found using {} for share [{}].", getClass().getSimpleName(), shareUuid);

        // Reached only when every file scanned clean and allowed, and also for a share with no
        // files.
        return 0;
    }

    protected boolean isAllowedMimeType(VaasVerdict verdict) {
        boolean allowed = true;

        if (allowedMimeTypes != null && allowedMimeTypes.length != 0) {
            var allowedMimes = Arrays.asList(allowedMimeTypes);
            log.debug("Allowed mime types: {}", allowedMimes);
            log.debug("Verdict mime type: {}", verdict.getMimeType());
            allowed = allowedMimes
                    .stream()
                    .map(MimeType::valueOf)
                    .anyMatch(allowedMime -> allowedMime.isCompatibleWith(MimeType.valueOf(verdict.getMimeType())));
        }

        return allowed;
    }

    // returns 0 for a clean file, 1 for a virus, 2 for a mime type that is not allowed
    private int scanStream(StorageInputStream inputStream, String shareUuid) throws Exception {
        Resource resource = inputStream.getResource();
        long contentLength = resource.contentLength();
        StopWatch stopWatch = StopWatch.createStarted();
        // The share UUID is passed as the request id; a share uuid that is not a UUID string makes
        // UUID.fromString throw, and the caller's catch handles it.
        VaasVerdict verdict = this.vaasClient.forStream(inputStream, contentLength, UUID.fromString(shareUuid));
        stopWatch.stop();
        // Whole seconds, truncated, so any scan shorter than one second reports 0.
        long seconds = stopWatch.getTime(TimeUnit.SECONDS);
        int result;
        // The virus check comes first, so a malicious file with a disallowed mime type yields 1,
        // not 2.
        if (isVirusFound(verdict.getVerdict())) {
            result = 1;
            log.warn("Virus found in file '{}' of share [{}] ({} bytes). Scan result is {}. ({})",
                    resource.getFilename(), shareUuid, contentLength, verdict,
                    calculateMegabytePerSecond(contentLength, seconds));
        } else if (!isAllowedMimeType(verdict)) {
            result = 2;
            log.warn("File '{}' of share [{}] ({} bytes) has wrong mime type '{}'. Scan result is {}. ({})",
                    resource.getFilename(), shareUuid, contentLength, verdict.getMimeType(), verdict,
                    calculateMegabytePerSecond(contentLength, seconds));
        } else {
            result = 0;
            log.info("No Virus found in file '{}' of share [{}] ({} bytes). Scan result is {}. ({})",
                    resource.getFilename(), shareUuid, contentLength, verdict,
                    calculateMegabytePerSecond(contentLength, seconds));
        }
        return result;
    }

    @Override
    protected int handleException(Exception exception, IShare share) {
        int result;

        if (exception instanceof TimeoutException) {
            // -1 leaves the share not yet reviewed
            result = -1;
            log.warn("VaaS server did not respond within defined time. Check VaaS response timeout settings or network connection. Review result for share [{}] is set to state 'NOT YET REVIEWED'", share.getUuid(), exception);
        } else if (exception instanceof InterruptedException) {
            result = -1;
            log.warn("VaaS scan thread has been interrupted", exception);
            // Re-sets the interrupt flag because catching InterruptedException cleared it.
            Thread.currentThread().interrupt();
        } else {
            result = super.handleException(exception, share);
        }

        return result;
    }

    /**
     * UNKNOWN counts as no virus, and PUP counts as one. Because this switch expression has no
     * default, adding a Verdict constant will not compile until it is handled here.
     */
    protected static boolean isVirusFound(Verdict verdict) {
        return switch (verdict) {
            case UNKNOWN, CLEAN -> false;
            case MALICIOUS, PUP -> true;
        };
    }

    @Override
    public IReviewManager.FileReviewResult doFileReview(StorageInputStream is, String storageRef) throws AntivirusScanException {
        try {
            VaasVerdict verdict = this.vaasClient.forStream(is, is.getResource().contentLength(), UUID.fromString(storageRef));
            if (isVirusFound(verdict.getVerdict())) {
                log.warn("Virus found using {} for file [{}]. Scan result is {}", getProviderName(), storageRef, verdict);
                return IReviewManager.FileReviewResult.VIRUS_DETECTED;
            }
            if (!isAllowedMimeType(verdict)) {
                log.warn("File [{}] has wrong mime type '{}'. Scan result is {}", storageRef, verdict.getMimeType(), verdict);
                return IReviewManager.FileReviewResult.MIME_TYPE_NOT_ALLOWED;
            }
            log.info("No virus found using {} for file [{}]. Scan result is {}", getProviderName(), storageRef, verdict);
            return IReviewManager.FileReviewResult.REVIEW_SUCCESSFUL;
        } catch (Exception exception) {
            // The interrupt flag is restored before wrapping, so the interruption survives even
            // though the caller sees a different exception type.
            if (exception instanceof InterruptedException) {
                log.warn("Thread has been interrupted");
                Thread.currentThread().interrupt();
            }
            throw new AntivirusScanException(getProviderName() + " failed to scan input stream!", exception);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // Skips disconnecting when no client was ever injected.
            if (this.vaasClient != null) {
                this.vaasClient.disconnect();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.error("Interruption during disconnect from vaas", e);
        }
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setAllowedMimeTypes(String[] allowedMimeTypes) {
        this.allowedMimeTypes = allowedMimeTypes;
    }

    public void setMaxFileSizeString(String maxFileSizeString) {
        this.maxFileSizeString = maxFileSizeString;
    }

    /**
     * Setter injection; it must run before initialize or any scan.
     */
    @Autowired
    public void setVaasClient(IVaas iVaas) {
        this.vaasClient = iVaas;
    }
}

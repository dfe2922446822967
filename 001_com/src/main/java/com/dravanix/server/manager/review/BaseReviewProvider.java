/*
 * Shared scanning flow for review providers that check file content. checkFile skips files above
 * the subclass's maximum size. Otherwise it feeds each content stream of the node to the
 * subclass's doFileReview, stopping at the first detected virus or the first scan or I/O error.
 * getFilesContentAsStreams gathers the file nodes of a share that are within a size limit, for
 * share-level checks in subclasses. The blockWhenExceptionOccurs setting decides whether a failed
 * scan blocks or accepts the content.
 */
package com.dravanix.server.manager.review;

import static com.dravanix.server.manager.review.IReviewManager.FileReviewResult.ERROR_DURING_REVIEW_FILE_WILL_BE_ACCEPTED;
import static com.dravanix.server.manager.review.IReviewManager.FileReviewResult.ERROR_DURING_REVIEW_FILE_WILL_BE_DELETED;
import static com.dravanix.server.manager.review.IReviewManager.FileReviewResult.REVIEW_SKIPPED_MAX_FILE_SIZE_EXCEEDED;
import static com.dravanix.server.manager.review.IReviewManager.FileReviewResult.REVIEW_SUCCESSFUL;
import static com.dravanix.server.manager.review.IReviewManager.FileReviewResult.VIRUS_DETECTED;

import com.dravanix.model.IFileNode;
import com.dravanix.model.IShare;
import com.dravanix.server.manager.review.IReviewManager.FileReviewResult;
import com.dravanix.server.manager.review.client.AntivirusScanException;
import com.dravanix.server.manager.share.StorageInputStreamIterator;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.storage.StorageInputStream;
import com.dravanix.util.FileUtil;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.stream.Collectors;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

@Log4j2
public abstract class BaseReviewProvider implements IReviewProvider {
    /**
     * Configured from dravanix.reviewing.check.failed.block; also read by
     * AbstractAVReviewProvider.handleException for share scans.
     */
    @Setter
    @Value("${dravanix.reviewing.check.failed.block}")
    protected boolean blockWhenExceptionOccurs;
    @Setter(onMethod_ = @Autowired, onParam_ = @Qualifier("storageManager"))
    private IStorageManager storageManager;
    @Setter(onMethod_ = @Autowired)
    private IFileNodeRepository fileNodeRepository;

    @Override
    public FileReviewResult checkFile(IFileNode fileNode) {
        String fileUuid = fileNode.getUuid();
        // A file exactly at the limit is scanned; only a larger content length skips the scan.
        if (!isFileSizeInRange(fileNode, getMaxFileSizeString())) {
            log.info("The file [{}] has been not scanned by {} because the file size exceeded {}",
                    fileUuid,
                    getProviderName(),
                    getMaxFileSizeString());
            return REVIEW_SKIPPED_MAX_FILE_SIZE_EXCEEDED;
        }
        // The loop handles every stream the iterator yields for this one node.
        StorageInputStreamIterator fileContentAsStreams = getFileContentAsStream(fileNode);
        // Starts as REVIEW_SUCCESSFUL, so an iterator with no streams reports success; otherwise
        // the method returns the result of the last stream scanned.
        FileReviewResult review = REVIEW_SUCCESSFUL;
        while (fileContentAsStreams.hasNext()) {
            // try-with-resources closes each stream, including when a virus result returns early
            // or a scan throws.
            try (StorageInputStream storageInputStream = fileContentAsStreams.next()) {
                review = doFileReview(storageInputStream, fileUuid);
                if (review == VIRUS_DETECTED) {
                    log.info("Virus found using {} for file [{}].", getProviderName(), fileUuid);
                    return review;
                }
            } catch (AntivirusScanException | IOException e) {
                log.error("Exception occurred while scanning file {}, using {} provider",
                        fileUuid,
                        getProviderName(),
                        e);
                // With blocking configured the error result marks the file for deletion, otherwise
                // for acceptance; the remaining streams are not scanned.
                return blockWhenExceptionOccurs
                        ? ERROR_DURING_REVIEW_FILE_WILL_BE_DELETED
                        : ERROR_DURING_REVIEW_FILE_WILL_BE_ACCEPTED;
            }
        }
        log.info("No virus found using {} for file [{}].", getProviderName(), fileUuid);
        return review;
    }

    /**
     * Wraps the single node in a deque because the iterator is built from a deque of nodes.
     */
    protected StorageInputStreamIterator getFileContentAsStream(IFileNode fileNode) {
        ArrayDeque<IFileNode> fileNodes = new ArrayDeque<>();
        fileNodes.push(fileNode);
        return new StorageInputStreamIterator(fileNodes, storageManager);
    }

    /**
     * Nodes whose content length is strictly greater than maxFileSizeBytes are logged and dropped;
     * the rest are collected in the repository's encounter order.
     */
    protected StorageInputStreamIterator getFilesContentAsStreams(IShare share, long maxFileSizeBytes) {
        ArrayDeque<IFileNode> fileNodes = fileNodeRepository
                .findAllByDeliveryShareOrSubmitShareOrSecuFormShareUuid(share.getUuid())
                .stream()
                .filter(n -> {
                    if (n.getContentLength() > maxFileSizeBytes) {
                        log.info("Skipping review for file node with name '{}' " +
                                        "and content length of {} ({} bytes), as it exceeds the maximum file size of {} ({} bytes).",
                                n.getName(),
                                FileUtil.bytesToString(n.getContentLength()), n.getContentLength(),
                                FileUtil.bytesToString(maxFileSizeBytes), maxFileSizeBytes);
                        return false;
                    }
                    return true;
                })
                .collect(Collectors.toCollection(ArrayDeque::new));
        return new StorageInputStreamIterator(fileNodes, storageManager);
    }

    /**
     * @return the maximum file size configuration, as string.
     */
    public abstract String getMaxFileSizeString();

    /**
     * Returns whether the content length of the specified file node is less or equal to the specified
     * maximum file size.
     *
     * @param fileNode          the file node.
     * @param maxFileSizeString The maximum allowed file size.
     * @return true if the content length of the file node is less or equal to the specified
     * maximum file size, false otherwise.
     */
    protected boolean isFileSizeInRange(IFileNode fileNode, String maxFileSizeString) {
        // Example: if the string parses to 100 bytes, a 100-byte file returns true and a 101-byte
        // file returns false.
        long maxFileSize = FileUtil.parseToBytes(maxFileSizeString);
        if (fileNode.getContentLength() > maxFileSize) {
            log.info("Skipping review for file node with name '{}' " +
                            "and content length of {} ({} bytes), as it exceeds the maximum file size of {} ({} bytes).",
                    fileNode.getName(),
                    FileUtil.bytesToString(fileNode.getContentLength()), fileNode.getContentLength(),
                    FileUtil.bytesToString(maxFileSize), maxFileSize);
            return false;
        }
        return true;
    }


    /**
     * Used in log lines and in ClamAV's scan-failure message; each subclass reports its own simple
     * class name.
     */
    protected String getProviderName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Converts bytes and milliseconds to MiB per second with two decimals in English number
     * format; 10485760 bytes over 2000 ms gives 10 / 2 = "5.00 mb/s". A zero or negative duration
     * returns "N/A" instead of dividing by zero.
     */
    protected static String calculateMegabytePerSecond(long size, long durationMs) {
        if (durationMs <= 0) {
            return "N/A";
        }
        return String.format(Locale.ENGLISH,
                "%.2f mb/s",
                ((size / (1024F * 1024F)) / ((double) durationMs / 1000.)));
    }

    /**
     * Scans one stream; implementations signal a failed scan with AntivirusScanException, which
     * checkFile turns into an error result.
     */
    public abstract FileReviewResult doFileReview(StorageInputStream storageInputStream, String fileUuid)
            throws AntivirusScanException;
}

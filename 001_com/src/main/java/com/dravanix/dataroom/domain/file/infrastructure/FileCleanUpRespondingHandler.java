/*
 * Keeps a per-file clean-up deadline in step with Spring domain events: each event class listed in
 * EVENTS maps to creating, pushing back or removing a deadline row in
 * CleanUpFileDatabaseRepository for the file the event concerns. Events of any other class are
 * ignored. The deadline is the current time plus the configured timeout. For upload events that
 * carry a size, the timeout is first scaled by that size, so larger files or chunks get longer
 * before their row expires.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.FileEvent;
import com.dravanix.dataroom.domain.file.model.FileMadeAccessible;
import com.dravanix.dataroom.domain.file.model.FileShareIntentionFailed;
import com.dravanix.dataroom.domain.file.model.FileShared;
import com.dravanix.dataroom.domain.file.model.FileUploaded;
import com.dravanix.dataroom.domain.file.model.FileWasIntendedForSharing;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentEvent;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentFinalized;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentRegistered;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentRegistrationRequested;
import com.dravanix.dataroom.domain.filecontent.model.FileContentAllocated;
import com.dravanix.dataroom.domain.filecontent.model.FileContentAllocationRequested;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocated;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocationRequested;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkEvent;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkFinalized;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadStarted;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploaded;
import com.dravanix.dataroom.domain.filecontent.model.FileContentEvent;
import com.dravanix.dataroom.domain.filecontent.model.FileContentUploadStarted;
import com.dravanix.dataroom.domain.filecontent.model.FileContentUploaded;
import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.e2ee.domain.files.model.FileEncryptionMetadataEvent;
import com.dravanix.e2ee.domain.files.model.FileEncryptionMetadataRegistered;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;

@Slf4j
@AllArgsConstructor
public class FileCleanUpRespondingHandler {

    /**
     * Supplies the base timeout and the block size that scales it; both are read again on each
     * handled event rather than held here.
     */
    private final FileCleanUpConfiguration fileCleanUpConfiguration;

    private final CleanUpFileDatabaseRepository cleanUpFileDatabaseRepository;


    /**
     * How an event changes the file's deadline row: insert it, move it forward, or remove it.
     */
    private enum Action {
        CREATE, UPDATE, DELETE
    }

    /**
     * Lookup is by the event's exact runtime class, so a subclass of a listed event does not match
     * and is ignored. Filled only in the static block below and only read afterwards.
     */
    private static final Map<Class<? extends DomainEvent>, Action> EVENTS = new HashMap<>();

    static {
        // Intent to share a file is the only event that starts a deadline.
        EVENTS.put(FileWasIntendedForSharing.class, Action.CREATE);

        // Each step of uploading content, chunks or encryption metadata pushes the deadline back
        // from the moment the event is handled.
        EVENTS.put(FileUploaded.class, Action.UPDATE);
        EVENTS.put(FileContentAllocated.class, Action.UPDATE);
        EVENTS.put(FileContentAllocationRequested.class, Action.UPDATE);
        EVENTS.put(FileContentUploadStarted.class, Action.UPDATE);
        EVENTS.put(FileContentUploaded.class, Action.UPDATE);
        EVENTS.put(FileContentChunkAllocated.class, Action.UPDATE);
        EVENTS.put(FileContentChunkAllocationRequested.class, Action.UPDATE);
        EVENTS.put(FileContentChunkFinalized.class, Action.UPDATE);
        EVENTS.put(FileContentChunkUploadStarted.class, Action.UPDATE);
        EVENTS.put(FileContentChunkUploaded.class, Action.UPDATE);
        EVENTS.put(ChunkedFileContentRegistrationRequested.class, Action.UPDATE);
        EVENTS.put(ChunkedFileContentRegistered.class, Action.UPDATE);
        EVENTS.put(ChunkedFileContentFinalized.class, Action.UPDATE);
        EVENTS.put(FileEncryptionMetadataRegistered.class, Action.UPDATE);

        // Once the file is accessible or shared, or its sharing failed, its row is dropped and no
        // timed clean-up applies to it any more.
        EVENTS.put(FileMadeAccessible.class, Action.DELETE);
        EVENTS.put(FileShared.class, Action.DELETE);
        EVENTS.put(FileShareIntentionFailed.class, Action.DELETE);

    }

    @EventListener
    public void events(DomainEvent event) {
        // Unlisted events return here, before any id lookup or configuration read.
        var action = EVENTS.get(event.getClass());
        if (action == null) {
            return;
        }
        // Each event family exposes its file id through a differently named accessor, and the
        // first matching interface wins. A listed event that implements none of them leaves id
        // null.
        FileId id = null;
        if (event instanceof FileEvent fileEvent) {
            id = fileEvent.fileId();
        } else if (event instanceof FileContentEvent fileContentEvent) {
            id = fileContentEvent.forFileId();
        } else if (event instanceof FileContentChunkEvent fileContentChunkEvent) {
            id = fileContentChunkEvent.forFileId();
        } else if (event instanceof ChunkedFileContentEvent chunkedFileContentEvent) {
            id = chunkedFileContentEvent.forFileId();
        } else if (event instanceof FileEncryptionMetadataEvent encryptionMetadataEvent) {
            id = encryptionMetadataEvent.getFileId();
        }

        // A mapped event without a file id is logged and skipped instead of writing a row with a
        // null key.
        if (id == null) {
            log.info("No FileId could be found for event {}", event);
            return;
        }
        var timeoutDuration = fileCleanUpConfiguration.getTimeoutDuration();
        switch (action) {
            // The new deadline uses the unscaled timeout, because no size is known at this point.
            case CREATE -> cleanUpFileDatabaseRepository.create(id, Instant.now().plus(timeoutDuration));
            case UPDATE -> {
                // Only these three events carry a size, and all other UPDATE events reuse the
                // unscaled timeout. The chunk event scales by the chunk's size, the other two by
                // the whole file's size.
                if (event instanceof FileContentUploadStarted uploadStarted) {
                    timeoutDuration = calculateTimeOutDependingOnFileOrChunkSize(timeoutDuration, uploadStarted.getFileSize().getSizeInByte());
                } else if (event instanceof FileContentChunkUploadStarted chunkUploadStarted) {
                    timeoutDuration = calculateTimeOutDependingOnFileOrChunkSize(timeoutDuration, chunkUploadStarted.getOfSize().getSizeInByte());
                } else if (event instanceof FileContentUploaded uploaded) {
                    timeoutDuration = calculateTimeOutDependingOnFileOrChunkSize(timeoutDuration, uploaded.getFileSize().getSizeInByte());
                }
                cleanUpFileDatabaseRepository.update(id, Instant.now().plus(timeoutDuration));
            }
            case DELETE -> cleanUpFileDatabaseRepository.delete(id);
        }
    }

    // the default timeout is granted once per started block of the configured size
    Duration calculateTimeOutDependingOnFileOrChunkSize(Duration defaultTimeout, long sizeInBytes) {
        // Example with a 100 MB block and a 10 minute timeout: 250 MB gives 250/100 = 2, plus 1 =
        // 3 blocks, so 30 minutes. 0 bytes gives 1 block, and exactly 200 MB gives 2 + 1 = 3
        // blocks. The block size must be non-zero, or the long division throws
        // ArithmeticException.
        var timeoutBlocksize = fileCleanUpConfiguration.getTimeoutBlocksize();
        var blocks = (sizeInBytes / timeoutBlocksize) + 1;
        // Multiplying in milliseconds drops any sub-millisecond part of the timeout.
        return Duration.ofMillis(defaultTimeout.toMillis() * blocks);
    }

}

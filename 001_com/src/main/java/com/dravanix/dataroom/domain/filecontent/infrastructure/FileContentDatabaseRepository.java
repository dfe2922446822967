/*
 * Keeps file content state in FileNode and Segment rows and builds the matching domain states for
 * the file-content lifecycle. trigger is the entry point for events: inside one transaction it
 * dispatches on the event's runtime type and then publishes the event. Rows are written or removed
 * only for the allocated, upload-failed and deleted events; every other event is just mapped to a
 * content state object. The read methods follow a chain from file id to FileNode, from the node's
 * uuid to its segment, and from the segment's storage slot uuid to a slot id, then pick a state
 * from the kind of file Files returns. Storage deletions run before database deletions, so a
 * storage failure leaves the rows in place.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dataroom.domain.file.model.AccessibleFile;
import com.dravanix.dataroom.domain.file.model.FileIntendedForSharing;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.SharedFile;
import com.dravanix.dataroom.domain.file.model.UploadedFile;
import com.dravanix.dataroom.domain.filecontent.model.AllocatableFileContent;
import com.dravanix.dataroom.domain.filecontent.model.AllocatedFileContent;
import com.dravanix.dataroom.domain.filecontent.model.DeletedFileContent;
import com.dravanix.dataroom.domain.filecontent.model.DownloadableFileContent;
import com.dravanix.dataroom.domain.filecontent.model.FileContent;
import com.dravanix.dataroom.domain.filecontent.model.FileContentAllocated;
import com.dravanix.dataroom.domain.filecontent.model.FileContentAllocationRequested;
import com.dravanix.dataroom.domain.filecontent.model.FileContentDeleted;
import com.dravanix.dataroom.domain.filecontent.model.FileContentDownloaded;
import com.dravanix.dataroom.domain.filecontent.model.FileContentDownloadedForPreview;
import com.dravanix.dataroom.domain.filecontent.model.FileContentEvent;
import com.dravanix.dataroom.domain.filecontent.model.FileContentFinalized;
import com.dravanix.dataroom.domain.filecontent.model.FileContentStorageSlotId;
import com.dravanix.dataroom.domain.filecontent.model.FileContentStorageUsage;
import com.dravanix.dataroom.domain.filecontent.model.FileContentStorageUsageInSecuRooms;
import com.dravanix.dataroom.domain.filecontent.model.FileContentUploadFailed;
import com.dravanix.dataroom.domain.filecontent.model.FileContentUploadStarted;
import com.dravanix.dataroom.domain.filecontent.model.FileContentUploaded;
import com.dravanix.dataroom.domain.filecontent.model.FileContents;
import com.dravanix.dataroom.domain.filecontent.model.FileNodes;
import com.dravanix.dataroom.domain.filecontent.model.OrphanedFileContent;
import com.dravanix.dataroom.domain.filecontent.model.ReviewableFileContent;
import com.dravanix.dataroom.domain.filecontent.model.UploadableFileContent;
import com.dravanix.dataroom.domain.filecontent.model.UploadedFileContent;
import com.dravanix.dataroom.domain.filecontent.model.UserFileContentStorageUsage;
import com.dravanix.dataroom.domain.filecontent.model.UserFileContentStorageUsageInSecuRooms;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.server.manager.quota.IQuotaManager;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.model.FileNode;
import com.dravanix.server.model.Segment;
import com.dravanix.server.persistence.misc.ISegmentRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.storage.exception.StorageDeleteException;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

/**
 * Lombok generates the package-private constructor from the final fields in declaration order, and
 * FileContentConfiguration calls it positionally, so reordering fields breaks that call.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class FileContentDatabaseRepository extends BaseFileContentDatabaseRepository implements FileContents, FileNodes {

    private final Files files;
    private final IUserRepository userRepository;
    private final IQuotaManager quotaManager;
    private final IConfigManager configManager;
    private final IFileNodeRepository fileNodeRepository;
    private final ISegmentRepository segmentRepository;
    private final IStorageManager storageManager;
    private final DomainEventPublisher domainEventPublisher;

    /**
     * The new segment is linked to its file node through the node's uuid, the same key
     * retrieveCorrespondingSegment searches by, and the file's byte size fills both size
     * arguments.
     */
    private Segment createCorrespondingSegment(String fileNodeUuid, FileSize fileSize) {
        return new Segment(fileNodeUuid, 0, fileSize.getSizeInByte(), fileSize.getSizeInByte());
    }

    /**
     * These two adapters let trigger pass deletion as a method reference per event type; each
     * reduces its event to the slot id and file id used by the shared routine below.
     */
    private FileContent deleteFileContent(FileContentDeleted fileContentDeleted) {
        return deleteFileContent(fileContentDeleted.atStorageSlotId(), fileContentDeleted.forFileId());
    }

    private FileContent deleteFileContent(FileContentUploadFailed fileContentUploadFailed) {
        return deleteFileContent(fileContentUploadFailed.atStorageSlotId(), fileContentUploadFailed.forFileId());
    }

    /**
     * Stored bytes go first; then, only if some segment references this slot, its owning file node
     * and the segment itself are removed. When no segment exists only storage is touched, and a
     * DeletedFileContent is returned either way.
     */
    private FileContent deleteFileContent(FileContentStorageSlotId storageSlotId, FileId fileId) {
        try {
            storageManager.delete(storageSlotId.getId().toString());
        } catch (StorageDeleteException e) {
            // The failure is rethrown unchecked, so inside the transactional trigger the
            // transaction rolls back, no row is removed and the event is never published.
            throw new IllegalStateException("Storage is locked!", e);
        }
        var segment = segmentRepository.findByStorageSlotUuid(storageSlotId.getId().toString());
        if (segment.isPresent()) {
            var segmentToDelete = segment.get();
            // The segment's deliverable uuid is the uuid of the file node it was created for, so
            // this removes that node.
            fileNodeRepository.deleteByUuid(segmentToDelete.getDeliverableUuid());
            segmentRepository.delete(segmentToDelete);
        }
        return DeletedFileContent.from(storageSlotId, fileId);
    }

    /**
     * Keeps only the newest FileNode of a file and removes older ones together with their segments
     * and stored bytes. The repository's list is shortened in place, so it has to be mutable.
     */
    public void deleteOutdatedForFile(FileId fileId) {
        var allByFileId = fileNodeRepository.findAllByFileIdOrderByIdAsc(fileId.getId());
        // keep the newest file node, everything before it is outdated
        if (!allByFileId.isEmpty()) {
            // Example: nodes with ids 3, 7 and 9 arrive ascending; 9 is dropped from the list, so
            // 3 and 7 are cleaned up. With one node or none, nothing is deleted.
            allByFileId.remove(allByFileId.size() - 1);
        }
        // A node without a segment drops out of this list but stays in allByFileId, so its row is
        // still deleted at the end while no storage delete is attempted for it.
        var outdatedSegments = allByFileId.stream().map(fileNode -> retrieveCorrespondingSegment(fileNode.getUuid())).flatMap(Optional::stream).toList();
        // first delete from storage / can be retried since DB is not touched
        outdatedSegments.stream().map(segment -> FileContentStorageSlotId.from(UUID.fromString(segment.getStorageSlotUuid())))
                .forEach(id -> {
                    try {
                        this.storageManager.delete(id.getId().toString());
                    } catch (StorageDeleteException e) {
                        // The first failing slot aborts the loop; slots already deleted before it
                        // are requested again on a retry.
                        throw new IllegalStateException("Could not remove old file from Storage", e);
                    }
                });
        // only then update database
        segmentRepository.deleteAll(outdatedSegments);
        fileNodeRepository.deleteAll(allByFileId);
    }

    /**
     * The result is empty only when the file has no node or the node has no segment. Once a slot
     * exists, a state is always returned, and OrphanedFileContent is used when Files no longer
     * finds the file.
     */
    @Override
    public Optional<FileContent> findForFile(FileId fileId) {
        var optionalStorageSlotId = retrieveFileContentStorageSlot(fileId);
        if( optionalStorageSlotId.isEmpty() ) {
            return Optional.empty();
        }
        var fileContentStorageSlotId = optionalStorageSlotId.get();
        // Cases are tried top to bottom and the first matching type decides the state; a file of
        // none of these four types makes Match throw a MatchError. Only a file intended for
        // sharing carries its sharer into AllocatedFileContent.
        return Optional.of(files.findById(fileId).map(
                file -> Match(file).of(
                        Case($(instanceOf(FileIntendedForSharing.class)),
                                sharing -> AllocatedFileContent.from(
                                        fileContentStorageSlotId,
                                        file.id(),
                                        file.getFileInformation().getSize(),
                                        file.getFileInformation().getSharer())
                        ),
                        Case($(instanceOf(UploadedFile.class)),
                                file2 -> UploadedFileContent.from(
                                        fileContentStorageSlotId,
                                        file.id(),
                                        file.getFileInformation().getSize())
                        ),
                        Case($(instanceOf(SharedFile.class)),
                                sharedFile ->
                                        DownloadableFileContent.from(
                                                fileContentStorageSlotId,
                                                file.id(),
                                                file.getFileInformation().getSize())
                        ),
                        Case($(instanceOf(AccessibleFile.class)),
                                encryptedFile ->
                                        DownloadableFileContent.from(
                                                fileContentStorageSlotId,
                                                file.id(),
                                                file.getFileInformation().getSize())
                        )
                )
        ).orElse(OrphanedFileContent.from(fileContentStorageSlotId, fileId)));
    }

    /**
     * Only files intended for sharing or uploaded files count as reviewable. Any other kind of
     * file, or a file Files cannot find, yields OrphanedFileContent rather than an empty result.
     */
    @Override
    public Optional<FileContent> findForFileInReview(FileId fileId) {
        var optionalStorageSlotId = retrieveFileContentStorageSlot(fileId);
        if( optionalStorageSlotId.isEmpty() ) {
            return Optional.empty();
        }
        var fileContentStorageSlotId = optionalStorageSlotId.get();
        var optionalFileToReview = files.findById(fileId);
        if( optionalFileToReview.isPresent() && (optionalFileToReview.get() instanceof FileIntendedForSharing || optionalFileToReview.get() instanceof UploadedFile) ) {
            return Optional.of(ReviewableFileContent.from(
                    fileContentStorageSlotId,
                    optionalFileToReview.get().id(),
                    optionalFileToReview.get().getFileInformation().getSize())
            );
        } else {
            return Optional.of(OrphanedFileContent.from(fileContentStorageSlotId, fileId));
        }
    }

    /**
     * Both usage lookups delegate to factories that read from the quota manager, the configuration
     * and the file node repository.
     */
    public FileContentStorageUsage findStorageUsage() {
        return FileContentStorageUsageInSecuRooms.from(quotaManager, configManager, fileNodeRepository);
    }

    public UserFileContentStorageUsage findStorageUsageByUser(SecutransferUserId secutransferUserId) {
        return UserFileContentStorageUsageInSecuRooms.from(userRepository, quotaManager, configManager, fileNodeRepository, secutransferUserId);
    }

    /**
     * Builds a state only; nothing is saved until the FileContentAllocated event arrives. Both
     * forFileId and getFileId are passed, as registerAllocatedFileContent does when creating the
     * node.
     */
    private AllocatableFileContent handle(FileContentAllocationRequested fileContentAllocationRequested) {
        return AllocatableFileContent.from(
                fileContentAllocationRequested.atStorageSlotId(),
                        fileContentAllocationRequested.forFileId(),
                        fileContentAllocationRequested.getFileSize(),
                        SecutransferUserId.from(fileContentAllocationRequested.getBySharerId()),
                        fileContentAllocationRequested.getFileId()
                );
    }

    /**
     * The handlers for upload start, upload completion, finalization and both download events only
     * map the event to a state object; none of them writes to a repository.
     */
    private FileContent handle(FileContentUploadStarted fileContentUploadStarted) {
        return UploadableFileContent.from(
                fileContentUploadStarted.atStorageSlotId(),
                fileContentUploadStarted.forFileId(),
                fileContentUploadStarted.getFileSize()
                );
    }

    private FileContent handle(FileContentUploaded fileContentUploaded) {
        return UploadedFileContent.from(
                fileContentUploaded.atStorageSlotId(),
                fileContentUploaded.forFileId(),
                fileContentUploaded.getFileSize()
                );
    }

    private FileContent handle(FileContentFinalized fileContentFinalized) {
        return DownloadableFileContent.from(
                fileContentFinalized.atStorageSlotId(),
                fileContentFinalized.forFileId(),
                fileContentFinalized.getFileSize()
                );
    }

    /**
     * Unlike the upload events, the download events take the size from the file carried in the
     * event rather than from a size field of the event.
     */
    private FileContent handle(FileContentDownloaded fileContentDownloaded) {
        return DownloadableFileContent.from(
                fileContentDownloaded.atStorageSlotId(),
                fileContentDownloaded.forFileId(),
                fileContentDownloaded.getFile().getFileInformation().getSize()
        );
    }

    private FileContent handle(FileContentDownloadedForPreview fileContentDownloaded) {
        return DownloadableFileContent.from(
                fileContentDownloaded.atStorageSlotId(),
                fileContentDownloaded.forFileId(),
                fileContentDownloaded.getFile().getFileInformation().getSize()
        );
    }

    /**
     * This is the only handler that writes rows. The file node is saved first, then a segment
     * pointing at it through the node's uuid and recording the storage slot.
     */
    private AllocatedFileContent registerAllocatedFileContent(FileContentAllocated fileContentAllocated) {
        var fileNode = createCorrespondingFileNode(
                fileContentAllocated.forFileId(),
                fileContentAllocated.getFileSize(),
                SecutransferUserId.from(fileContentAllocated.getBySharerId()),
                fileContentAllocated.getFileId()
        );
        fileNodeRepository.save(fileNode);

        var segment = createCorrespondingSegment(fileNode.getUuid(), fileContentAllocated.getFileSize());
        // Stored as text and parsed back with UUID.fromString when the slot is looked up, so it
        // has to be a valid UUID string or later lookups throw IllegalArgumentException.
        segment.setStorageSlotUuid(fileContentAllocated.getAtStorageSlotId().toString());
        segmentRepository.save(segment);

        return AllocatedFileContent.from(
                fileContentAllocated.atStorageSlotId(),
                fileContentAllocated.forFileId(),
                fileContentAllocated.getFileSize(),
                SecutransferUserId.from(fileContentAllocated.getBySharerId())
        );
    }

    @Override
    public Optional<FileNode> retrieveCorrespondingFileNode(FileId fileId) {
        return retrieveCorrespondingFileNode(fileNodeRepository, fileId);
    }

    @Override
    public Optional<Segment> retrieveCorrespondingSegment(String fileNodeUuid) {
        // Only the node's segment at index 0 is considered. The repository result may be null, and
        // ofNullable turns that into an empty Optional.
        return Optional.ofNullable((Segment) segmentRepository.findByDeliverableUuidAndSegmentIndex(fileNodeUuid, 0));
    }

    /**
     * A missing node or segment ends the chain with an empty result, which findForFile and
     * findForFileInReview pass on as no content at all.
     */
    private Optional<FileContentStorageSlotId> retrieveFileContentStorageSlot(FileId fileId) {
        var fileNode = retrieveCorrespondingFileNode(fileId);
        if (fileNode.isEmpty()) {
            return Optional.empty();
        }
        var segment = retrieveCorrespondingSegment(fileNode.get().getUuid());
        if (segment.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(FileContentStorageSlotId.from(UUID.fromString(segment.get().getStorageSlotUuid())));
    }

    @Override
    @Transactional
    public FileContent trigger(FileContentEvent fileContentEvent) {
        // An event type not listed here makes Match throw a MatchError before anything is
        // published.
        var fileContent = Match(fileContentEvent).of(
                Case($(instanceOf(FileContentAllocationRequested.class)), this::handle),
                Case($(instanceOf(FileContentAllocated.class)), this::registerAllocatedFileContent),
                Case($(instanceOf(FileContentUploadStarted.class)), this::handle),
                Case($(instanceOf(FileContentUploaded.class)), this::handle),
                Case($(instanceOf(FileContentFinalized.class)), this::handle),
                Case($(instanceOf(FileContentUploadFailed.class)), this::deleteFileContent),
                Case($(instanceOf(FileContentDeleted.class)), this::deleteFileContent),
                Case($(instanceOf(FileContentDownloaded.class)), this::handle),
                Case($(instanceOf(FileContentDownloadedForPreview.class)), this::handle)
        );
        // Publication happens only after the handler returned, and inside the transaction, so a
        // failed deletion publishes nothing.
        domainEventPublisher.publish(fileContentEvent);
        return fileContent;
    }
}

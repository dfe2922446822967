/*
 * Persists and rebuilds the lifecycle of file content chunks. Callers drive it through trigger,
 * which sends each chunk event to the matching handle overload inside one transaction and then
 * publishes the same event. Only the allocated, uploaded, finalized and deleted events touch the
 * database; the other events just build the next domain state. Allocation inserts a chunk row in
 * UPLOADABLE state plus a Segment tied to the file node. Upload and finalization advance that
 * row's state, and deletion removes the row and its Segment, with the plain deleted event also
 * freeing the stored content. The two finder methods read rows back as domain chunk types.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.filecontent.model.AllocatableFileContentChunk;
import com.dravanix.dataroom.domain.filecontent.model.AllocatedFileContentChunk;
import com.dravanix.dataroom.domain.filecontent.model.ChunkState;
import com.dravanix.dataroom.domain.filecontent.model.DeletableFileContentChunk;
import com.dravanix.dataroom.domain.filecontent.model.DeletableFileContentChunkDueToAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.DeletableFileContentChunkDueToUploadError;
import com.dravanix.dataroom.domain.filecontent.model.DeletedFileContentChunk;
import com.dravanix.dataroom.domain.filecontent.model.DownloadableFileContentChunk;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunk;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocated;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocationFailed;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocationRequested;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDeleted;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDeletedDueToAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDeletedDueToUploadError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDeletionRequestedDueToAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDeletionRequestedDueToUploadError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDownloaded;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkEvent;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkFinalized;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadFailed;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadStarted;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploaded;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunks;
import com.dravanix.dataroom.domain.filecontent.model.FileContentStorageSlotId;
import com.dravanix.dataroom.domain.filecontent.model.UploadableFileContentChunk;
import com.dravanix.dataroom.domain.filecontent.model.UploadedFileContentChunk;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.model.Segment;
import com.dravanix.server.persistence.misc.ISegmentRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.storage.exception.StorageDeleteException;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

/**
 * The constructor is package-private, so instances are created from within this package. Chunk
 * rows are looked up by file id plus byte offset, and Segments by the storage slot id rendered as
 * a string. Write and delete must build both keys the same way, or cleanup will not find them.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class FileContentChunkDatabaseRepository extends BaseFileContentDatabaseRepository implements FileContentChunks {

    /**
     * Used only to confirm that the file exists and to read its sharer, which the UPLOADABLE
     * mapping needs.
     */
    private final Files files;
    private final IFileNodeRepository fileNodeRepository;
    /**
     * Segment rows store the slot id as a string, and deletion finds them by that same string.
     */
    private final ISegmentRepository segmentRepository;
    private final DomainEventPublisher domainEventPublisher;
    private final FileContentChunkRepository fileContentChunkRepository;
    /**
     * Called only for the plain deleted event, to free the stored bytes before the rows are
     * removed.
     */
    private final IStorageManager storageManager;

    /**
     * Shared cleanup for all three deleted events: removes the Segment found by slot id and the
     * chunk row found by file id and offset. Each removal is skipped when its row is absent, so
     * repeating the same deletion leaves the database unchanged instead of failing. The size plays
     * no part in the lookup and only passes into the returned value.
     */
    private DeletedFileContentChunk deleteFileContentChunk(final FileId fileId,
                                                           final ChunkSize chunkSize,
                                                           final ChunkOffset chunkOffset,
                                                           final FileContentStorageSlotId storageSlotId) {
        // This slot id string must match the one written by the allocated handler, which also uses
        // getId().toString().
        segmentRepository.findByStorageSlotUuid(storageSlotId.getId().toString())
                .ifPresent(segmentRepository::delete);
        fileContentChunkRepository.findByFileIdAndOffsetInByte(fileId.getId(), chunkOffset.getOffsetInByte())
                .ifPresent(fileContentChunkRepository::delete);

        return DeletedFileContentChunk.from(fileId, chunkSize, chunkOffset, storageSlotId);
    }

    /**
     * Returns empty both when the file is unknown and when no chunk row exists at that offset. The
     * file lookup comes first because its sharer is needed to build an AllocatedFileContentChunk
     * from an UPLOADABLE row.
     */
    @Override
    public Optional<FileContentChunk> findFileContentChunkForFile(final FileId fileId,
                                                                  final ChunkOffset chunkOffset) {
        final var file = files.findById(fileId);
        if (file.isEmpty()) {
            return Optional.empty();
        }

        return fileContentChunkRepository.findByFileIdAndOffsetInByte(fileId.getId(),
                chunkOffset.getOffsetInByte()).map(fileContentChunkDatabaseEntity ->
                map(file.get().getFileInformation().getSharer(), fileContentChunkDatabaseEntity));
    }

    /**
     * Lists every chunk row of the file whatever its state, so uploadable, uploaded and finalized
     * chunks all come back for deletion. A file with no rows yields an empty list. A stored size
     * or offset that ChunkSize or ChunkOffset rejects aborts the whole call with
     * IllegalArgumentException instead of skipping that row.
     */
    @Override
    public List<DeletableFileContentChunk> findForDeletion(final FileId fileId) {
        return fileContentChunkRepository.findAllByFileId(fileId.getId())
                .stream()
                .map(fileContentChunkDatabaseEntity -> {
                    final var chunkSize = ChunkSize.from(fileContentChunkDatabaseEntity.sizeInByte)
                            .getOrElseThrow(() -> new IllegalArgumentException("Can't create ChunkSize for the given file id '%s' and offset '%s'"
                                    .formatted(fileId, fileContentChunkDatabaseEntity.offsetInByte)));
                    final var chunkOffset = ChunkOffset.from(fileContentChunkDatabaseEntity.offsetInByte)
                            .getOrElseThrow(() -> new IllegalArgumentException("Can't create ChunkOffset for the given file id '%s' and offset '%s'"
                                    .formatted(fileId, fileContentChunkDatabaseEntity.offsetInByte)));
                    // The file id is rebuilt from the row rather than taken from the argument;
                    // both match because rows were selected by that id.
                    return DeletableFileContentChunk.from(FileId.from(fileContentChunkDatabaseEntity.getFileId()),
                            chunkSize,
                            chunkOffset,
                            FileContentStorageSlotId.from(fileContentChunkDatabaseEntity.slotId));
                }).toList();
    }

    /**
     * Turns a stored row into the domain type for its state. Both error messages report the
     * offset, since the file id plus the offset identify the row.
     */
    private FileContentChunk map(final SecutransferUserId sharer, final FileContentChunkDatabaseEntity fileContentChunkDatabaseEntity) {
        final var fileId = FileId.from(fileContentChunkDatabaseEntity.fileId);
        final var chunkOffset = ChunkOffset.from(fileContentChunkDatabaseEntity.offsetInByte)
                .getOrElseThrow(() -> new IllegalArgumentException("Can't create ChunkOffset for the given file id '%s' and offset '%s'"
                        .formatted(fileId, fileContentChunkDatabaseEntity.offsetInByte)));
        final var chunkSize = ChunkSize.from(fileContentChunkDatabaseEntity.sizeInByte)
                .getOrElseThrow(() -> new IllegalArgumentException("Can't create ChunkSize for the given file id '%s' and offset '%s'"
                        .formatted(fileId, fileContentChunkDatabaseEntity.offsetInByte)));
        final var fileContentStorageSlotId = FileContentStorageSlotId.from(fileContentChunkDatabaseEntity.slotId);

        // A switch expression over the enum must cover every constant, so a new ChunkState value
        // will not compile until a case is added here. An UPLOADABLE row maps to
        // AllocatedFileContentChunk, the only case that carries the sharer. For example, a row for
        // file F at offset 1048576 in state UPLOADED becomes an UploadedFileContentChunk with that
        // row's size and slot.
        final FileContentChunk fileContentChunk = switch (fileContentChunkDatabaseEntity.state) {
            case UPLOADABLE ->
                    AllocatedFileContentChunk.from(fileId, sharer, chunkSize, chunkOffset, fileContentStorageSlotId);
            case UPLOADED ->
                    UploadedFileContentChunk.from(fileId, chunkSize, chunkOffset, fileContentStorageSlotId);
            case FINALIZED ->
                    DownloadableFileContentChunk.from(fileId, chunkSize, chunkOffset, fileContentStorageSlotId);
        };
        return fileContentChunk;
    }

    /**
     * Nothing is stored here: the requested slot is only wrapped as an allocatable chunk, and the
     * event's sharer id is converted into a user id.
     */
    private AllocatableFileContentChunk handle(final FileContentChunkAllocationRequested fileContentChunkAllocationRequested) {
        return AllocatableFileContentChunk.from(fileContentChunkAllocationRequested.forFileId(),
                SecutransferUserId.from(fileContentChunkAllocationRequested.getBySharer()),
                fileContentChunkAllocationRequested.getOfSize(),
                fileContentChunkAllocationRequested.getWithOffset(),
                fileContentChunkAllocationRequested.getAtStorageSlotId());
    }

    /**
     * Requires the file node to exist and throws before writing anything if it does not. Inserts
     * the chunk row as UPLOADABLE, then a Segment holding the node uuid, the index the event
     * derives from the chunk offset, the size in bytes and the slot id string. Later uploaded,
     * finalized and deleted events find this row by file id and offset, so this event must come
     * before them.
     */
    private AllocatedFileContentChunk handle(final FileContentChunkAllocated fileContentChunkAllocated) {
        final var fileNode = retrieveCorrespondingFileNode(fileNodeRepository, fileContentChunkAllocated.forFileId())
                .orElseThrow(() -> new IllegalArgumentException("Can't find file node for the given file id '%s'".formatted(fileContentChunkAllocated.forFileId())));
        fileContentChunkRepository.save(FileContentChunkDatabaseEntity.from(fileContentChunkAllocated.forFileId(),
                fileContentChunkAllocated.getAtStorageSlotId(),
                fileContentChunkAllocated.getOfSize(),
                fileContentChunkAllocated.getWithOffset(), ChunkState.UPLOADABLE));
        segmentRepository.save(new Segment(fileNode.getUuid(), fileContentChunkAllocated.calculateSegmentIndexFromChunkOffset(), fileContentChunkAllocated.getOfSize().getSizeInByte(), fileContentChunkAllocated.getAtStorageSlotId().getId().toString()));

        return AllocatedFileContentChunk.from(fileContentChunkAllocated.forFileId(),
                SecutransferUserId.from(fileContentChunkAllocated.getBySharer()),
                fileContentChunkAllocated.getOfSize(),
                fileContentChunkAllocated.getWithOffset(),
                fileContentChunkAllocated.getAtStorageSlotId());
    }

    /**
     * Starting an upload leaves the row untouched; it stays UPLOADABLE until the uploaded event
     * arrives.
     */
    private FileContentChunk handle(final FileContentChunkUploadStarted fileContentChunkUploadStarted) {
        return UploadableFileContentChunk.from(fileContentChunkUploadStarted.forFileId(),
                fileContentChunkUploadStarted.getOfSize(),
                fileContentChunkUploadStarted.getWithOffset(),
                fileContentChunkUploadStarted.getAtStorageSlotId());
    }

    /**
     * Moves the existing row to UPLOADED and saves it. Throws IllegalArgumentException if no row
     * was allocated at that offset.
     */
    private FileContentChunk handle(final FileContentChunkUploaded fileContentChunkUploaded) {
        final var fileContentChunk = fileContentChunkRepository.findByFileIdAndOffsetInByte(fileContentChunkUploaded.forFileId().getId(),
                fileContentChunkUploaded.getWithOffset().getOffsetInByte())
                .orElseThrow(() -> new IllegalArgumentException("Can't find chunk for the given file id '%s' and offset '%s'"
                        .formatted(fileContentChunkUploaded.forFileId(), fileContentChunkUploaded.getWithOffset())));
        fileContentChunk.setState(ChunkState.UPLOADED);
        fileContentChunkRepository.save(fileContentChunk);
        return UploadedFileContentChunk.from(fileContentChunkUploaded.forFileId(),
                fileContentChunkUploaded.getOfSize(),
                fileContentChunkUploaded.getWithOffset(),
                fileContentChunkUploaded.getAtStorageSlotId());
    }

    /**
     * Follows the same pattern as the upload step but sets FINALIZED, so later reads of this row
     * return a DownloadableFileContentChunk.
     */
    private FileContentChunk handle(final FileContentChunkFinalized fileContentChunkFinalized) {
        final var fileContentChunk = fileContentChunkRepository.findByFileIdAndOffsetInByte(fileContentChunkFinalized.forFileId().getId(),
                fileContentChunkFinalized.getWithOffset().getOffsetInByte())
                .orElseThrow(() -> new IllegalArgumentException("Can't find chunk for the given file id '%s' and offset '%s'"
                        .formatted(fileContentChunkFinalized.forFileId(), fileContentChunkFinalized.getWithOffset())));
        fileContentChunk.setState(ChunkState.FINALIZED);
        fileContentChunkRepository.save(fileContentChunk);
        return DownloadableFileContentChunk.from(fileContentChunkFinalized.forFileId(),
                fileContentChunkFinalized.getOfSize(),
                fileContentChunkFinalized.getWithOffset(),
                fileContentChunkFinalized.getAtStorageSlotId());
    }

    /**
     * A download shows only in the returned value; nothing is stored.
     */
    private FileContentChunk handle(final FileContentChunkDownloaded fileContentChunkDownloaded) {
        return DownloadableFileContentChunk.from(fileContentChunkDownloaded.forFileId(),
                fileContentChunkDownloaded.getOfSize(),
                fileContentChunkDownloaded.getWithOffset(),
                fileContentChunkDownloaded.getAtStorageSlotId());
    }

    /**
     * The failure event itself is kept inside the deletable chunk, and nothing is written at this
     * step.
     */
    private FileContentChunk handle(final FileContentChunkAllocationFailed fileContentChunkAllocationFailed) {
        return DeletableFileContentChunkDueToAllocationError.from(fileContentChunkAllocationFailed.forFileId(),
                fileContentChunkAllocationFailed.getOfSize(),
                fileContentChunkAllocationFailed.getWithOffset(),
                fileContentChunkAllocationFailed.getAtStorageSlotId(),
                fileContentChunkAllocationFailed);
    }

    /**
     * Works like the allocation failure case: the upload failure event goes into the deletable
     * chunk without touching the database. Any row or Segment already stored remains until a
     * deleted event removes it.
     */
    private FileContentChunk handle(final FileContentChunkUploadFailed fileContentChunkUploadFailed) {
        return DeletableFileContentChunkDueToUploadError.from(fileContentChunkUploadFailed.forFileId(),
                fileContentChunkUploadFailed.getOfSize(),
                fileContentChunkUploadFailed.getWithOffset(),
                fileContentChunkUploadFailed.getAtStorageSlotId(),
                fileContentChunkUploadFailed);
    }

    /**
     * Passes the request's original error event into the deletable chunk, so the failure cause
     * travels with it.
     */
    private FileContentChunk handle(final FileContentChunkDeletionRequestedDueToAllocationError fileContentChunkDeletionRequested) {
        return DeletableFileContentChunkDueToAllocationError.from(fileContentChunkDeletionRequested.forFileId(),
                fileContentChunkDeletionRequested.getOfSize(),
                fileContentChunkDeletionRequested.getWithOffset(),
                fileContentChunkDeletionRequested.getAtStorageSlotId(),
                fileContentChunkDeletionRequested.getErrorEvent());
    }

    private FileContentChunk handle(final FileContentChunkDeletionRequestedDueToUploadError fileContentChunkDeletionRequested) {
        return DeletableFileContentChunkDueToUploadError.from(fileContentChunkDeletionRequested.forFileId(),
                fileContentChunkDeletionRequested.getOfSize(),
                fileContentChunkDeletionRequested.getWithOffset(),
                fileContentChunkDeletionRequested.getAtStorageSlotId(),
                fileContentChunkDeletionRequested.getErrorEvent());
    }

    /**
     * Deletion caused by an error clears only the database rows; unlike the plain deleted event,
     * it does not call the storage manager.
     */
    private FileContentChunk handle(final FileContentChunkDeletedDueToAllocationError fileContentChunkDeleted) {
        return deleteFileContentChunk(fileContentChunkDeleted.forFileId(),
                fileContentChunkDeleted.getOfSize(),
                fileContentChunkDeleted.getWithOffset(),
                fileContentChunkDeleted.getAtStorageSlotId());
    }

    private FileContentChunk handle(final FileContentChunkDeletedDueToUploadError fileContentChunkDeleted) {
        return deleteFileContentChunk(fileContentChunkDeleted.forFileId(),
                fileContentChunkDeleted.getOfSize(),
                fileContentChunkDeleted.getWithOffset(),
                fileContentChunkDeleted.getAtStorageSlotId());
    }

    /**
     * Deletes the stored content first. A StorageDeleteException becomes an unchecked
     * IllegalStateException, which stops the method before any row is removed and propagates out
     * of trigger.
     */
    private FileContentChunk handle(final FileContentChunkDeleted fileContentChunkDeleted) {
        try {
            storageManager.delete(fileContentChunkDeleted.getAtStorageSlotId().getId().toString());
        } catch (StorageDeleteException e) {
            throw new IllegalStateException("Storage is locked!", e);
        }
        return deleteFileContentChunk(fileContentChunkDeleted.forFileId(),
                fileContentChunkDeleted.getOfSize(),
                fileContentChunkDeleted.getWithOffset(),
                fileContentChunkDeleted.getAtStorageSlotId());
    }

    /**
     * Cases are tried top to bottom and the first instanceOf match wins, so a subclass must come
     * before its parent. Vavr's Match throws MatchError for an event with no Case, so a new event
     * class needs both a handle overload and a Case line.
     */
    @Override
    @Transactional
    public FileContentChunk trigger(final FileContentChunkEvent fileContentChunkEvent) {
        final FileContentChunk result = Match(fileContentChunkEvent).of(Case($(instanceOf(FileContentChunkAllocationRequested.class)), this::handle),
                Case($(instanceOf(FileContentChunkAllocated.class)), this::handle),
                Case($(instanceOf(FileContentChunkAllocationFailed.class)), this::handle),
                Case($(instanceOf(FileContentChunkUploadStarted.class)), this::handle),
                Case($(instanceOf(FileContentChunkUploaded.class)), this::handle),
                Case($(instanceOf(FileContentChunkFinalized.class)), this::handle),
                Case($(instanceOf(FileContentChunkUploadFailed.class)), this::handle),
                Case($(instanceOf(FileContentChunkDeletionRequestedDueToAllocationError.class)), this::handle),
                Case($(instanceOf(FileContentChunkDeletionRequestedDueToUploadError.class)), this::handle),
                Case($(instanceOf(FileContentChunkDeletedDueToAllocationError.class)), this::handle),
                Case($(instanceOf(FileContentChunkDeletedDueToUploadError.class)), this::handle),
                Case($(instanceOf(FileContentChunkDownloaded.class)), this::handle),
                Case($(instanceOf(FileContentChunkDeleted.class)), this::handle));
        // Publishing comes after the handler returns, so a handler that throws publishes nothing.
        domainEventPublisher.publish(fileContentChunkEvent);
        return result;
    }
}

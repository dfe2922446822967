/*
 * Tracks chunked file content through its lifecycle by turning each incoming event into the
 * matching state object: registerable, registered, downloadable, cleanable or deleted. trigger
 * sends each event to the handle overload for its class and then passes the same event to the
 * domain event publisher. Only the registered event writes anything here: it saves a new file
 * node. The two cleaned-up events and the deleted event remove that node again, and every other
 * event only produces a state. determineChunkInformationForFile reads the stored chunk at offset
 * zero to tell whether a file is chunked and with which chunk size.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContent;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentCleanUpRequestedDueToAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentCleanUpRequestedDueToUploadError;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentCleanedUpAfterAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentCleanedUpAfterUploadError;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentDeleted;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentDownloaded;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentDownloadedForPreview;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentEvent;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentFinalized;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentRegistered;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentRegistrationRequested;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContents;
import com.dravanix.dataroom.domain.filecontent.model.CleanableChunkedFileContent;
import com.dravanix.dataroom.domain.filecontent.model.DeletedChunkedFileContent;
import com.dravanix.dataroom.domain.filecontent.model.DownloadableChunkedFileContent;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkInformation;
import com.dravanix.dataroom.domain.filecontent.model.RegisterableChunkedFileContent;
import com.dravanix.dataroom.domain.filecontent.model.RegisteredChunkedFileContent;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.server.model.FileNode;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

/**
 * Lombok generates a package-private all-args constructor, so only code in this package can create
 * the repository.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ChunkedFileContentDatabaseRepository
    extends BaseFileContentDatabaseRepository
    implements ChunkedFileContents {

  /**
   * Holds the file nodes that registration creates and that clean-up or deletion removes.
   */
  private final IFileNodeRepository fileNodeRepository;
  private final DomainEventPublisher domainEventPublisher;
  /**
   * Source of stored chunk rows; this class only ever reads the row at offset 0 of a file.
   */
  private final FileContentChunkRepository fileContentChunkRepository;

  /**
   * Shared by the three terminal events (cleaned up after an allocation error, cleaned up after an
   * upload error, and deleted), so each of them ends with the node removed.
   */
  private DeletedChunkedFileContent deleteChunkedFileContent(FileId fileId) {
    // A missing node is an error rather than a no-op. A second deletion for the same file id
    // therefore throws IllegalArgumentException, and inside trigger the event is then never
    // published.
    final FileNode node =
        retrieveCorrespondingFileNode(fileNodeRepository, fileId)
            .orElseThrow(
                () ->
                    new IllegalArgumentException(
                        "Can't find file node for the given file id '%s'".formatted(fileId)));

    fileNodeRepository.delete(node);
    return DeletedChunkedFileContent.from(fileId);
  }

  /**
   * Looks only at the first chunk, because its size defines the chunk size of the file. Example: a
   * first chunk with sizeInByte 1024 gives information carrying ChunkSize 1024. If ChunkSize.from
   * rejects the stored size, an IllegalArgumentException naming the file id and offset is thrown.
   * If there is no chunk at offset 0, the information is built from null. Both FileDeleted
   * handlers test getIsChunked on this result to choose between chunked and non-chunked deletion.
   */
  @Override
  public FileContentChunkInformation determineChunkInformationForFile(FileId fileId) {
    return fileContentChunkRepository
        .findByFileIdAndOffsetInByte(fileId.getId(), 0L) // only the first segment needs to be checked
        .map(
            entity ->
                FileContentChunkInformation.from(
                    ChunkSize.from(entity.sizeInByte)
                        .getOrElseThrow(
                            () ->
                                new IllegalArgumentException(
                                    "Can't find chunk for the given file id '%s' and offset '%s'"
                                        .formatted(fileId, entity.offsetInByte)))))
        .orElseGet(() -> FileContentChunkInformation.from(null));
  }

  /**
   * A registration request persists nothing; it only wraps file id, file size and sharer id as
   * registerable content.
   */
  private ChunkedFileContent handle(
      ChunkedFileContentRegistrationRequested chunkedFileContentRegistrationRequested) {
    return RegisterableChunkedFileContent.from(
        chunkedFileContentRegistrationRequested.forFileId(),
        chunkedFileContentRegistrationRequested.getFileSize(),
        SecutransferUserId.from(chunkedFileContentRegistrationRequested.getBySharerId()));
  }

  /**
   * The only transition that writes a node. It creates and saves the node before trigger publishes
   * the registered event, so the node already exists when that event goes out.
   */
  private ChunkedFileContent handle(
      ChunkedFileContentRegistered chunkedFileContentRegistered) {
    final FileNode node = createCorrespondingFileNode(
        chunkedFileContentRegistered.forFileId(),
        chunkedFileContentRegistered.getFileSize(),
        SecutransferUserId.from(chunkedFileContentRegistered.getBySharerId()),
        chunkedFileContentRegistered.forFileId().getId());
    fileNodeRepository.save(node);

    // The returned state repeats the event's file id, size and sharer, not values read back from
    // the saved node.
    return RegisteredChunkedFileContent.from(
        chunkedFileContentRegistered.forFileId(),
        chunkedFileContentRegistered.getFileSize(),
        SecutransferUserId.from(chunkedFileContentRegistered.getBySharerId()));
  }

  /**
   * Finalization, download and preview download all map to downloadable content without touching
   * storage.
   */
  private ChunkedFileContent handle(
      ChunkedFileContentFinalized chunkedFileContentFinalized) {
    return DownloadableChunkedFileContent.from(chunkedFileContentFinalized.forFileId());
  }

  /**
   * A clean-up request only marks the content cleanable. The file node stays until the matching
   * cleaned-up event arrives and deletes it.
   */
  private ChunkedFileContent handle(
      ChunkedFileContentCleanUpRequestedDueToAllocationError chunkedFileContentCleanUpRequest) {
    return CleanableChunkedFileContent.from(chunkedFileContentCleanUpRequest.forFileId());
  }

  private ChunkedFileContent handle(
      ChunkedFileContentCleanUpRequestedDueToUploadError chunkedFileContentCleanUpRequest) {
    return CleanableChunkedFileContent.from(chunkedFileContentCleanUpRequest.forFileId());
  }

  /**
   * The cleaned-up events close the clean-up path by removing the file node through the shared
   * deletion helper.
   */
  private ChunkedFileContent handle(
      ChunkedFileContentCleanedUpAfterAllocationError chunkedFileContentCleanedUp) {
    return deleteChunkedFileContent(chunkedFileContentCleanedUp.forFileId());
  }

  private ChunkedFileContent handle(
      ChunkedFileContentCleanedUpAfterUploadError chunkedFileContentCleanedUp) {
    return deleteChunkedFileContent(chunkedFileContentCleanedUp.forFileId());
  }

  private ChunkedFileContent handle(
      ChunkedFileContentDownloaded chunkedFileContentDownloaded) {
    return DownloadableChunkedFileContent.from(chunkedFileContentDownloaded.forFileId());
  }

  private ChunkedFileContent handle(
      ChunkedFileContentDownloadedForPreview chunkedFileContentDownloadedForPreview) {
    return DownloadableChunkedFileContent.from(chunkedFileContentDownloadedForPreview.forFileId());
  }

  /**
   * Deletion of the whole content takes the same path as the two cleaned-up events.
   */
  private ChunkedFileContent handle(
      ChunkedFileContentDeleted chunkedFileContentDeleted) {
    return deleteChunkedFileContent(chunkedFileContentDeleted.forFileId());
  }

  /**
   * Node saves or deletions and the publish call run in one transaction when invoked through the
   * Spring proxy.
   */
  @Transactional
  @Override
  public ChunkedFileContent trigger(ChunkedFileContentEvent chunkedFileContentEvent) {
    // Vavr's Match tries the cases in order and throws MatchError when none fits. An event class
    // without a case here therefore fails before anything is saved or published. Each this::handle
    // resolves to the overload whose parameter type is the class named in that case.
    final ChunkedFileContent chunkedFileContent =
        Match(chunkedFileContentEvent)
            .of(
                Case(
                    $(instanceOf(ChunkedFileContentRegistrationRequested.class)),
                    this::handle),
                Case(
                    $(instanceOf(ChunkedFileContentRegistered.class)),
                    this::handle),
                Case(
                    $(instanceOf(ChunkedFileContentFinalized.class)),
                    this::handle),
                Case(
                    $(instanceOf(ChunkedFileContentCleanUpRequestedDueToAllocationError.class)),
                    this::handle),
                Case(
                    $(instanceOf(ChunkedFileContentCleanUpRequestedDueToUploadError.class)),
                    this::handle),
                Case(
                    $(instanceOf(ChunkedFileContentCleanedUpAfterAllocationError.class)),
                    this::handle),
                Case(
                    $(instanceOf(ChunkedFileContentCleanedUpAfterUploadError.class)),
                    this::handle),
                Case(
                    $(instanceOf(ChunkedFileContentDownloaded.class)),
                    this::handle),
                Case(
                    $(instanceOf(ChunkedFileContentDownloadedForPreview.class)),
                    this::handle),
                Case(
                    $(instanceOf(ChunkedFileContentDeleted.class)),
                    this::handle));
    // Publishing after the match means a failing handler, such as a missing node on deletion,
    // publishes nothing. Any event that does go out reflects a node already saved or deleted.
    this.domainEventPublisher.publish(chunkedFileContentEvent);
    return chunkedFileContent;
  }
}

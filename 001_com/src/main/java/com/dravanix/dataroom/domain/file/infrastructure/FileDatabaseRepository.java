/*
 * Implements the Files port over JPA. Queries map stored rows to the File subtype that matches
 * their state, and trigger applies each file event to a row before publishing it. Shared means
 * SHARED or ACCESSIBLE, and not shared means INTENDED_FOR_SHARING or UPLOADED. Events that create
 * or advance a file save the row, the FileReview events that keep a file only store a
 * ReviewResult, and the failure, deletion and virus events remove the row. Every event that
 * touches an existing row finds it through retrieveEntity, which throws for an unknown file id.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.AccessibleFile;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileDeleted;
import com.dravanix.dataroom.domain.file.model.FileEvent;
import com.dravanix.dataroom.domain.file.model.FileInformation;
import com.dravanix.dataroom.domain.file.model.FileIntendedForSharing;
import com.dravanix.dataroom.domain.file.model.FileMadeAccessible;
import com.dravanix.dataroom.domain.file.model.FileReviewFailedToBeAccepted;
import com.dravanix.dataroom.domain.file.model.FileReviewFailedToBeDeleted;
import com.dravanix.dataroom.domain.file.model.FileReviewMimeTypeNotAllowed;
import com.dravanix.dataroom.domain.file.model.FileReviewSkippedMaxFileSizeExceeded;
import com.dravanix.dataroom.domain.file.model.FileReviewSkippedProvidersOff;
import com.dravanix.dataroom.domain.file.model.FileReviewStarted;
import com.dravanix.dataroom.domain.file.model.FileReviewSuccessful;
import com.dravanix.dataroom.domain.file.model.FileReviewVirusDetected;
import com.dravanix.dataroom.domain.file.model.FileShareIntentionFailed;
import com.dravanix.dataroom.domain.file.model.FileShared;
import com.dravanix.dataroom.domain.file.model.FileUploaded;
import com.dravanix.dataroom.domain.file.model.FileWasIntendedForSharing;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesDetail;
import com.dravanix.dataroom.domain.file.model.ReviewResult;
import com.dravanix.dataroom.domain.file.model.SharedFile;
import com.dravanix.dataroom.domain.file.model.UploadedFile;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Turns file events into stored file states. Package-private constructor, FileConfiguration builds
 * this with its own mapper.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class FileDatabaseRepository implements Files {

    /**
     * These two sets split the four states between them; for example UPLOADED rows never appear in
     * the page or count queries.
     */
    private static final Set<FileState> SHARED_STATES = Set.of(FileState.SHARED, FileState.ACCESSIBLE);
    /**
     * Used only by the abandoned-upload query.
     */
    private static final Set<FileState> NOT_SHARED_STATES = Set.of(FileState.INTENDED_FOR_SHARING, FileState.UPLOADED);

    private final FileEntityRepository fileEntityRepository;
    private final DomainEventPublisher domainEventPublisher;
    private final DomainModelMapper domainModelMapper;

    @Override
    public Optional<File> findById(final FileId fileId) {
        // Mapping goes through the state switch, so the subtype of the returned File shows the
        // row's state.
        return fileEntityRepository.findByFileId(fileId.getId()).map(domainModelMapper::map);
    }

    @Override
    public List<File> findAllFilesToBeReviewed(final ReviewResult reviewResult) {
        // Matches the stored ReviewResult exactly, so rows whose result is still null never match
        // a non-null argument.
        return map(fileEntityRepository.findAllByReviewResult(reviewResult));
    }

    @Override
    public List<File> findPageForParentInStateSharedAndAccessible(final ParentId parentId, final Pageable pageable) {
        // Both overloads reduce to a raw UUID, because files directly in a dataroom and files in a
        // folder keep their parent in the same PARENTID column.
        return findPageForParentInStateSharedAndAccessible(parentId.getId(), pageable);
    }

    @Override
    public List<File> findPageForParentInStateSharedAndAccessible(final FolderId folderId, final Pageable pageable) {
        return findPageForParentInStateSharedAndAccessible(folderId.getId(), pageable);
    }

    private List<File> findPageForParentInStateSharedAndAccessible(final UUID rawParentId, final Pageable pageable) {
        // Lists only SHARED and ACCESSIBLE rows, sorted by name, and the Pageable picks the slice;
        // for example page 1 of size 20 gives the 21st to 40th names.
        return fileEntityRepository.findAllByParentIdAndStateInOrderByNameAsc(rawParentId, SHARED_STATES, pageable)
                .stream()
                .map(domainModelMapper::map)
                .toList();
    }

    @Override
    public Optional<File> findLatestSharedFileVersion(final UUID fileVersionSetId) {
        // Takes the highest FILEVERSION among the set's shared or accessible rows, so a newer
        // version that is only uploaded does not count. For example, versions 1 SHARED, 2 SHARED
        // and 3 UPLOADED yield version 2; the result is empty when none is shared.
        return fileEntityRepository.findFirstByFileVersionSetIdAndStateInOrderByFileVersionDesc(fileVersionSetId, SHARED_STATES)
                .map(domainModelMapper::map);
    }

    @Override
    public List<File> findAllInDataroom(final DataroomId dataroomId) {
        return map(fileEntityRepository.findAllByContainingDataroom(dataroomId.getId()));
    }

    @Override
    public List<File> findAllInDataroomIntendedForSharingBefore(final DataroomId dataroomId, final Instant time) {
        // Keeps rows whose INTENDEDSHARINGAT is strictly before the cutoff, in any state, so
        // callers filter by state themselves where needed.
        return map(fileEntityRepository.findAllByContainingDataroomAndIntendedSharingAtBefore(dataroomId.getId(), time));
    }

    @Override
    public List<File> findAllNotSharedIntendedForSharingBefore(final Instant time) {
        // Rows still INTENDED_FOR_SHARING or UPLOADED whose intended-sharing time is strictly
        // before the cutoff.
        return map(fileEntityRepository.findAllByStateInAndIntendedSharingAtBefore(NOT_SHARED_STATES, time));
    }

    @Override
    public List<FilesDetail> findFilesDetailForDatarooms(final Collection<DataroomId> dataroomIds) {
        // The query takes raw UUIDs, so the typed ids are unwrapped first.
        final var rawDataroomIds = dataroomIds.stream().map(DataroomId::getId).toList();
        // Each row holds the dataroom id, the file count and the size sum, in that order. The
        // aggregates arrive as some Number subtype, so longValue normalises them. Datarooms
        // without a shared or accessible file produce no row.
        return fileEntityRepository.countAndSumFileSizeByDataroom(rawDataroomIds, SHARED_STATES)
                .stream()
                .map(row -> new FilesDetail((UUID) row[0], ((Number) row[1]).longValue(), ((Number) row[2]).longValue()))
                .toList();
    }

    private List<File> map(final List<FileDatabaseEntity> entities) {
        return entities.stream().map(domainModelMapper::map).toList();
    }

    /**
     * An event type not listed here makes Match throw a MatchError before anything is stored or
     * published. Publishing runs inside the transaction, after the change was written, so a
     * failing listener rolls the change back.
     */
    @Override
    @Transactional
    public File trigger(final FileEvent fileEvent) {
        // Cases are tried top down and the first match wins. Each Case narrows the event to the
        // class given to instanceOf, which selects the matching handle overload.
        final File file = Match(fileEvent).of(
                Case($(instanceOf(FileWasIntendedForSharing.class)), this::handle),
                Case($(instanceOf(FileUploaded.class)), this::handle),
                Case($(instanceOf(FileShared.class)), this::handle),
                Case($(instanceOf(FileMadeAccessible.class)), this::handle),
                Case($(instanceOf(FileShareIntentionFailed.class)), this::delete),
                Case($(instanceOf(FileDeleted.class)), this::delete),
                Case($(instanceOf(FileReviewStarted.class)), event -> storeReviewResult(event, ReviewResult.REVIEW_STARTED)),
                Case($(instanceOf(FileReviewSuccessful.class)), event -> storeReviewResult(event, ReviewResult.REVIEW_SUCCESSFUL)),
                Case($(instanceOf(FileReviewSkippedMaxFileSizeExceeded.class)),
                        event -> storeReviewResult(event, ReviewResult.REVIEW_SKIPPED_MAX_FILE_SIZE_EXCEEDED)),
                Case($(instanceOf(FileReviewSkippedProvidersOff.class)),
                        event -> storeReviewResult(event, ReviewResult.REVIEW_SKIPPED_PROVIDERS_OFF)),
                Case($(instanceOf(FileReviewFailedToBeAccepted.class)),
                        event -> storeReviewResult(event, ReviewResult.REVIEW_FAILED_FILE_ACCEPTED)),
                Case($(instanceOf(FileReviewMimeTypeNotAllowed.class)),
                        event -> storeReviewResult(event, ReviewResult.MIME_TYPE_NOT_ALLOWED)),
                // The content of these files is deleted by the listeners of the events.
                Case($(instanceOf(FileReviewVirusDetected.class)), this::delete),
                Case($(instanceOf(FileReviewFailedToBeDeleted.class)), this::delete)
        );
        // Reached only when a case matched and its handler returned without throwing; the event is
        // published as received.
        domainEventPublisher.publish(fileEvent);
        return file;
    }

    private File handle(final FileWasIntendedForSharing fileWasIntendedForSharing) {
        // The saved instance is mapped, so the returned File reflects the row as stored, with its
        // generated id.
        return domainModelMapper.map(fileEntityRepository.save(new FileDatabaseEntity(fileWasIntendedForSharing)));
    }

    private File handle(final FileUploaded fileUploaded) {
        // An unknown file id throws IllegalStateException here, inside the transaction, so nothing
        // is saved or published.
        final var entity = retrieveEntity(fileUploaded);
        entity.markUploaded();
        return domainModelMapper.map(fileEntityRepository.save(entity));
    }

    private File handle(final FileShared fileShared) {
        final var entity = retrieveEntity(fileShared);
        // The event's time becomes SHAREDAT.
        entity.markShared(fileShared.getWhen().getTime());
        return domainModelMapper.map(fileEntityRepository.save(entity));
    }

    private File handle(final FileMadeAccessible fileMadeAccessible) {
        final var entity = retrieveEntity(fileMadeAccessible);
        // The event's time becomes MADEACCESSIBLEAT.
        entity.markAccessible(fileMadeAccessible.getWhen().getTime());
        return domainModelMapper.map(fileEntityRepository.save(entity));
    }

    /**
     * Serves every FileReview event that keeps the file; only the ReviewResult changes and the
     * state stays.
     */
    private File storeReviewResult(final FileEvent fileEvent, final ReviewResult reviewResult) {
        final var entity = retrieveEntity(fileEvent);
        entity.setReviewResult(reviewResult);
        return domainModelMapper.map(fileEntityRepository.save(entity));
    }

    /**
     * Returns the file as it was before it was deleted.
     */
    private File delete(final FileEvent fileEvent) {
        final var entity = retrieveEntity(fileEvent);
        // Mapped before removal so the returned File still carries the row's last values.
        final var file = domainModelMapper.map(entity);
        fileEntityRepository.delete(entity);
        return file;
    }

    /**
     * Shared lookup for every event on an existing file. The message names the event class and the
     * file id, for example "Could not handle FileShared, file with id … does not exist!".
     */
    private FileDatabaseEntity retrieveEntity(final FileEvent fileEvent) {
        return fileEntityRepository.findByFileId(fileEvent.getFileId())
                .orElseThrow(() -> new IllegalStateException(
                        "Could not handle %s, file with id %s does not exist!".formatted(fileEvent.getClass().getSimpleName(),
                                fileEvent.getFileId())));
    }

    /**
     * Its package-private constructor means only this package, such as FileConfiguration, can
     * create it.
     */
    @NoArgsConstructor(access = AccessLevel.PACKAGE)
    static class DomainModelMapper {

        /**
         * A stored name or size that the domain rejects throws, as no file can have it.
         */
        File map(final FileDatabaseEntity entity) {
            // The domain factories check the name and size again. ParentId receives both PARENTID
            // and CONTAININGDATAROOM, which are equal for a file placed directly in the dataroom.
            final var fileInformation = FileInformation.from(
                    FileId.from(entity.getFileId()),
                    FileSystemCompatibleName.from(entity.getName())
                            .getOrElseThrow(error -> new IllegalStateException(
                                    "Could not map name of file %s, reason: %s".formatted(entity.getFileId(), error))),
                    FileSize.from(entity.getFileSize())
                            .getOrElseThrow(error -> new IllegalStateException(
                                    "Could not map size of file %s, reason: %s".formatted(entity.getFileId(), error))),
                    SecutransferUserId.from(entity.getSharer()),
                    UniformPreciseTime.from(entity.getIntendedSharingAt()),
                    UniformPreciseTime.from(entity.getFileSystemLastModified()),
                    ParentId.from(entity.getParentId(), entity.getContainingDataroom()),
                    new FileVersionInformation(entity.getFileVersionSetId(), entity.getFileVersion()));

            // The stored state alone picks the subtype, so an ACCESSIBLE row becomes an
            // AccessibleFile. The switch expression must cover every FileState, so adding a state
            // stops compilation until a case is added here.
            return switch (entity.getState()) {
                case INTENDED_FOR_SHARING -> FileIntendedForSharing.from(fileInformation);
                case UPLOADED -> UploadedFile.from(fileInformation);
                case SHARED -> SharedFile.from(fileInformation);
                case ACCESSIBLE -> AccessibleFile.from(fileInformation);
            };
        }
    }
}

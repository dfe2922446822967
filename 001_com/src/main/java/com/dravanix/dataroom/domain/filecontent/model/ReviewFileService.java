/*
 * Runs the content review of a file and records the result as file events. reviewFile loads the
 * content that is in review and triggers FileReviewStarted. It asks the ReviewManager for a
 * verdict through that content, maps the verdict to one event and emails the uploader on a virus
 * result. Only then does it trigger the mapped event. The mapping goes through an Either whose
 * failure side also holds a FileEvent, so the caller gets an event for every verdict. Verdicts
 * that delete or block the file attach the ids of users with roles on the file's parents.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileEvent;
import com.dravanix.dataroom.domain.file.model.FileReviewFailedToBeAccepted;
import com.dravanix.dataroom.domain.file.model.FileReviewFailedToBeDeleted;
import com.dravanix.dataroom.domain.file.model.FileReviewMimeTypeNotAllowed;
import com.dravanix.dataroom.domain.file.model.FileReviewSkippedMaxFileSizeExceeded;
import com.dravanix.dataroom.domain.file.model.FileReviewSkippedProvidersOff;
import com.dravanix.dataroom.domain.file.model.FileReviewStarted;
import com.dravanix.dataroom.domain.file.model.FileReviewSuccessful;
import com.dravanix.dataroom.domain.file.model.FileReviewVirusDetected;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.review.IReviewManager;
import com.dravanix.server.manager.review.ReviewManager;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import io.vavr.control.Either;

import java.time.Instant;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;

@Slf4j
@AllArgsConstructor
public class ReviewFileService {

  private final ReviewManager reviewManager;

  private final FileContents fileContents;

  private final Files files;

  private final AssignedAccessRoles assignedAccessRoles;

  private final SecutransferUsers secutransferUsers;

  /**
   * SneakyThrows lets the IOException from the content review pass out without being declared.
   */
  @SneakyThrows
  public void reviewFile(File file) {

    log.info(
      "{} is going to review file {} is going to be reviewed.", ReviewFileService.class.getSimpleName(),
      file.getFileInformation().getName()
    );

    FileId fileId = file.getFileInformation().getId();
    final Optional<FileContent> possibleFileContent = fileContents.findForFileInReview(fileId);

    // When the file has no content in review, or the content is in some other state, the method
    // returns before any event is triggered.
    if (possibleFileContent.isEmpty() || !(possibleFileContent.get() instanceof ReviewableFileContent)) {
      return;
    }

    final ReviewableFileContent reviewableFileContent = (ReviewableFileContent)possibleFileContent.get();

    // The started event is triggered before the review runs, so a review that throws leaves only
    // this event recorded and no outcome event.
    files.trigger(
      FileReviewStarted.now(fileId)
    );

    final IReviewManager.FileReviewResult fileReviewResult = reviewableFileContent.reviewFileContent(this.reviewManager);
    final FileEvent fileEvent = getFileEvent(file, fileReviewResult);

    // Only a virus verdict notifies the uploader; every other verdict goes straight to the outcome
    // event.
    if(fileReviewResult == IReviewManager.FileReviewResult.VIRUS_DETECTED) {
      // Throws IllegalStateException if the sharer no longer exists, which stops the method before
      // the outcome event is triggered.
      String uploaderAdress = getUploaderAddress(file.getFileInformation().getSharer());
      String fileId2 = file.getFileInformation().getId().getId().toString();
      String fileName = file.getFileInformation().getName().getName();
      Instant intendedSharingAt = file.getFileInformation().getIntendedSharingAt().getTime();

      log.info("{} sends notification to {} for file id: {} file name: {}",
              ReviewFileService.class.getSimpleName(), uploaderAdress, fileId2, fileName);

      reviewManager.sendFailedReviewNotification(uploaderAdress, fileReviewResult.getMessageKeyForTitle(), fileId2, fileName, intendedSharingAt);
    }

    // The outcome event is triggered last, after any notification has been sent.
    files.trigger(fileEvent);

  }

  /**
   * Maps each known review verdict to its event. Successful, size-skipped, accepted-after-error
   * and providers-off verdicts carry only the file id. Virus, MIME-type and delete-after-error
   * verdicts carry the file information and the set of users with access.
   */
  @NotNull
  private Either<FileReviewFailedToBeDeleted, FileEvent> getPossibleReviewedFileContent(File file, IReviewManager.FileReviewResult fileReviewResult, FileId fileId) {
    return switch (fileReviewResult) {
      case REVIEW_SUCCESSFUL ->
          Result.success(FileReviewSuccessful.now(fileId));
      case REVIEW_SKIPPED_MAX_FILE_SIZE_EXCEEDED ->
          Result.success(FileReviewSkippedMaxFileSizeExceeded.now(fileId));
      case VIRUS_DETECTED ->
          Result.success(FileReviewVirusDetected.now(file.getFileInformation(),
                  getUsersWithAccess(file, assignedAccessRoles)));
      case MIME_TYPE_NOT_ALLOWED ->
          Result.success(FileReviewMimeTypeNotAllowed.now(file.getFileInformation(),
                  getUsersWithAccess(file, assignedAccessRoles)));
      case ERROR_DURING_REVIEW_FILE_WILL_BE_ACCEPTED ->
          Result.success(FileReviewFailedToBeAccepted.now(fileId));
      case ERROR_DURING_REVIEW_FILE_WILL_BE_DELETED ->
          Result.success(FileReviewFailedToBeDeleted.now(file.getFileInformation(),
                  getUsersWithAccess(file, assignedAccessRoles)));
      case PROVIDERS_ARE_NOT_ACTIVATED ->
          Result.success(FileReviewSkippedProvidersOff.now(fileId));
      // Catches any verdict not listed above and treats it like an error that deletes the file,
      // returned on the failure side.
      default ->
          Result.fail(FileReviewFailedToBeDeleted.now(file.getFileInformation(), getUsersWithAccess(file, assignedAccessRoles)));
    };
  }

  /**
   * Unwraps whichever side the mapping produced, since both sides hold a FileEvent, so the
   * left/right split does not change what the caller triggers.
   */
  private FileEvent getFileEvent(File file, IReviewManager.FileReviewResult fileReviewResult) {
    var possibleReviewedFileContent =
            getPossibleReviewedFileContent(file, fileReviewResult, file.getFileInformation().getId());

    if (Result.hasFailed(possibleReviewedFileContent)) {
      return Result.getFailure(possibleReviewedFileContent);
    } else {
      return Result.getSuccess(possibleReviewedFileContent);
    }
  }

  /**
   * Resolves the sharer id to that user's email string.
   */
  private String getUploaderAddress(SecutransferUserId sharer){
    SecutransferUser secutransferUser = secutransferUsers.findBy(sharer).orElseThrow(() -> new IllegalStateException("Could not find uploader with id " + sharer.getId()));
    return secutransferUser.getEmail().getEmail();
  }

  /**
   * Collects the ids of the users behind the role assignments found for the file's parents. The
   * set keeps a user who holds several roles only once.
   */
  private Set<UUID> getUsersWithAccess(File file, AssignedAccessRoles assignedAccessRoles) {
    return assignedAccessRoles
        .findForFileParents(file)
        .stream()
        .map(
          assignedAccessRolesForUserInDataroom -> assignedAccessRolesForUserInDataroom
            .getToSecutransferUser()
            .getId()
        )
        .collect(Collectors.toSet());
  }

}

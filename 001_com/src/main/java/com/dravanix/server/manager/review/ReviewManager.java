/*
 * Runs the activated review providers over a whole share or a single file, stopping at the first
 * result that does not pass, and records share outcomes as a review code plus a state transition.
 * A share check leaves the share untouched on -1, blocks it and deletes its attachments on any
 * positive code, and otherwise marks it not blocked. A file check just returns the first
 * non-successful outcome. The class also builds the address set for failure mails and maps review
 * codes to message keys, asking the providers about codes it does not handle itself.
 */
package com.dravanix.server.manager.review;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dataroom.domain.filecontent.model.FileNodes;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.model.INode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMember;
import com.dravanix.notification.domain.notification.application.NotifyAboutFileReviewFailedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutReviewFailedService;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.state.IStateManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.FileNode;
import com.dravanix.util.Assert;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Log4j2
@Component
public class ReviewManager implements IReviewManager {

  private IConfigManager configManager;
  /**
   * Every injected provider in list order; only the activated ones review, but all of them are
   * asked when codes are mapped to message keys.
   */
  private List<IReviewProvider> reviewProviders;
  private IShareManager shareManager;
  private IStateManager stateManager;
  private FileNodes fileNodes;
  private NotifyAboutFileReviewFailedService notifyAboutFileReviewFailedService;
  private NotifyAboutReviewFailedService notifyAboutReviewFailedService;
  private IUserManager userManager;

  @Override
  @Transactional
  public void reviewShare(final IShare share) {

    // Recomputed on every call, so a provider whose activation flag changes is picked up by the
    // next review.
    final List<IReviewProvider> activatedReviewProviders = this.getActivatedReviewProviders();

    // 0 -> everything is fine, positive value -> failed to check and is blocked
    if (isShareReviewable(share, activatedReviewProviders)) {
      // Providers run in list order, each initialized right before its check; a provider exception
      // is logged and counted as code 99, which blocks the share.
      for (final IReviewProvider reviewProvider : activatedReviewProviders) {
        reviewProvider.initialize();

        int reviewProviderResult;
        try {
          reviewProviderResult = reviewProvider.checkDeliveryShare(share);
        }catch(Exception e) {
          log.warn("Can not review share [{}]", share.getUuid(), e);
          reviewProviderResult = BLOCKED_REVIEWER_FAILED_TO_CHECK;
        }

        // -1 returns before setReviewResult and before any state change, so the share keeps its
        // previous result and state.
        if(NOT_YET_REVIEWED == reviewProviderResult) {
          // Not yet reviewed -> we do not want to change share state
          // This happens if a timeout occurs for example
          return;
        }
        else if(NOT_BLOCKED != reviewProviderResult) {
          // Any other non-zero code, e.g. 1 from a virus verdict, is stored on the share and
          // triggers onReviewFailed, and the remaining providers are skipped.
          log.info("Reviewing of share [{}] failed with code: {}", share.getUuid(), reviewProviderResult);
          // in this case we have a negative review result
          share.setReviewResult(reviewProviderResult);
          this.onReviewFailed(share);
          return;
        }
      }

      log.info("Reviewing of share [{}] succeeded.", share.getUuid());
    }

    // Also reached when isShareReviewable is false, so a share with no active providers or an
    // encrypted share is stored as 0 and moved to state 27 without any scan.
    share.setReviewResult(NOT_BLOCKED);
    this.onReviewSucceeded(share);
  }

  /**
   * True only when at least one provider is active and the share is not encrypted; each false case
   * is logged with its reason.
   */
  private boolean isShareReviewable(final IShare share, final List<IReviewProvider> activatedReviewProviders) {
    if (activatedReviewProviders.isEmpty()) {
      log.info("No review providers are activated, "
          + "therefore the share [{}] is not reviewed.", share.getUuid());
    } else {
      if (!share.isEncrypted()) {
        return true;
      } else {
        log.info("Not reviewing share [{}], because it is encrypted.",
            share.getUuid());
      }
    }
    return false;
  }

  @Override
  @Transactional
  public FileReviewResult reviewFile(final FileId fileId) {

    final List<IReviewProvider> activatedReviewProviders = this.getActivatedReviewProviders();

    // Checked before the file lookup, so without active providers no file node is read.
    if (activatedReviewProviders.isEmpty()) {
      return FileReviewResult.PROVIDERS_ARE_NOT_ACTIVATED;
    }

    final Optional<FileNode> optional = this.fileNodes.retrieveCorrespondingFileNode(fileId);
    // A missing file node is reported as an error outcome rather than thrown.
    if (optional.isEmpty()) {
      return FileReviewResult.ERROR_DURING_REVIEW_FILE_WILL_BE_DELETED;
    }

    final FileNode fileNode = optional.get();
    // Runs outside the provider try block, so a missing segment throws IllegalStateException out
    // of reviewFile instead of producing an outcome.
    this.attachSegmentToFileNode(fileNode);
    for (final IReviewProvider reviewProvider : activatedReviewProviders) {
      FileReviewResult result;

      // try-with-resources closes each provider after its check, whether the check returned or
      // threw; any exception becomes ERROR_DURING_REVIEW_FILE_WILL_BE_DELETED.
      try(IReviewProvider reviewProviderToBeClosed = reviewProvider) {
        reviewProviderToBeClosed.initialize();
        result = reviewProviderToBeClosed.checkFile(fileNode);
      }catch(Exception e) {
        log.warn("Can not review file [{}]", fileId, e);
        result = FileReviewResult.ERROR_DURING_REVIEW_FILE_WILL_BE_DELETED;
      }

      // The first outcome other than REVIEW_SUCCESSFUL, such as VIRUS_DETECTED or the size-skip
      // outcome, is returned and later providers do not run.
      if (FileReviewResult.REVIEW_SUCCESSFUL != result) {
        log.info("Reviewing of file [{}] failed with code: {}", fileId, result);
        return result;
      }
    }
    return FileReviewResult.REVIEW_SUCCESSFUL;
  }

  private List<IReviewProvider> getActivatedReviewProviders() {
    return this.reviewProviders.stream()
        .filter(IReviewProvider::isActivated)
        .toList();
  }

  /**
   * Looks up the segment by the node's uuid and attaches it before any provider reads the file; an
   * absent segment throws IllegalStateException.
   */
  private void attachSegmentToFileNode(final FileNode fileNode) {
    fileNode.attachSegementToSecuRoomFileNode(this.fileNodes
        .retrieveCorrespondingSegment(
            fileNode.getUuid())
        .orElseThrow(IllegalStateException::new));
  }

  @Override
  @Transactional
  public void sendFailedReviewNotification(final List<IRecipient> recipients,
                                           final String senderAddress,
                                           final int reviewStatus,
                                           final String uuid) {

    // Rejects an empty recipient list and the codes 0 and -1, since only a failed review may be
    // reported.
    Assert.notNullOrEmpty(recipients, "List of recipients may not be empty!");
    Assert.isFalse(reviewStatus == NOT_BLOCKED, "Review must have failed!");
    Assert.isFalse(reviewStatus == NOT_YET_REVIEWED, "Review must have failed!");

    final Set<String> mailsForNotification = getMailsForNotification(senderAddress);

    // Each recipient is resolved to a user by uuid; unknown users are dropped and the remaining
    // addresses are joined with ';', e.g. two found users give 'addrA;addrB'.
    final String recipientMails = recipients.stream()
        .map(recipient -> this.userManager.findUserByUuid(recipient.getUuid()))
        .filter(Objects::nonNull)
        .map(IShareMember::getAddress)
        .collect(Collectors.joining(";"));

    // The status code is sent as its heading message key, resolved by reviewResultToHeading.
    this.notifyAboutReviewFailedService.notifyAboutReviewFailed(mailsForNotification, senderAddress, uuid,
        recipientMails, this.reviewResultToHeading(reviewStatus));
  }

  @Override
  @Transactional
  public void sendFailedReviewNotification(final String senderAddress, final String reviewResultMessageKey,
                                           final String uuid, final String fileName,
                                           final Instant uploadTime) {

    // Unlike the share variant, this overload checks no arguments and passes the given message key
    // through unchanged.
    final Set<String> mailsForNotification = getMailsForNotification(senderAddress);
    this.notifyAboutFileReviewFailedService.notifyAboutFileReviewFailed(mailsForNotification, uuid, fileName,
        uploadTime, senderAddress, reviewResultMessageKey);
  }

  @NotNull
  private Set<String> getMailsForNotification(final String senderAddress) {
    // The TreeSet sorts the addresses and removes duplicates, so a sender who is also listed in
    // the configuration appears once.
    final Set<String> mailsForNotification = new TreeSet<>();
    if (senderAddress != null) {
      mailsForNotification.add(senderAddress);
    }

    // The configured value is cast to a String array; null or an empty array adds nothing, leaving
    // at most the sender.
    final String[] mailsFromConfig = (String[]) this.configManager.findValue("dravanix.reviewing.notification.mails");
    if (ArrayUtils.isNotEmpty(mailsFromConfig)) {
      final List<String> mailsFromConfigAsList = Arrays.asList(mailsFromConfig);
      mailsForNotification.addAll(mailsFromConfigAsList);
    }
    return mailsForNotification;
  }

  /**
   * Converts the given review status code to its corresponding more meaningful message key.
   *
   * @param reviewStatusCode The review status code to be converted.
   * @return Returns a message key for the given review status code, or a generic key if it is
   * unknown.
   */
  @Override
  public String reviewResultToHeading(final int reviewStatusCode) {

    // Codes -1, 99 and 2 have fixed keys. Other codes go to the providers, where the first
    // provider whose heading map contains the code wins; e.g. code 1 is resolved only if some
    // provider maps it.
    if (IReviewManager.NOT_YET_REVIEWED == reviewStatusCode) {
      return "reviewing.not.yet.reviewed";
    }
    if (IReviewManager.BLOCKED_REVIEWER_FAILED_TO_CHECK == reviewStatusCode) {
      return "reviewing.blocked.failed.to.check";
    }
    if (IReviewManager.BLOCKED_BY_MIME_TYPE_CHECK == reviewStatusCode) {
      return "reviewing.blocked.failed.mime.type.check";
    }

    for (final IReviewProvider reviewProvider : this.reviewProviders) {
      if (reviewProvider.getReviewResultsToHeadingMap().containsKey(reviewStatusCode)) {
        return reviewProvider.getReviewResultsToHeadingMap().get(reviewStatusCode);
      }
    }
    // Any code that no provider maps, such as 100, falls back to the generic key.
    return "reviewing.blocked.other";
  }

  //
  // IoC
  //

  @Autowired
  public void setConfigManager(final IConfigManager configManager) {
    this.configManager = configManager;
  }

  @Autowired
  public void setFileNodes(@Qualifier("fileNodes") final FileNodes fileNodes) {
    this.fileNodes = fileNodes;
  }

  @Autowired
  public void setNotifyAboutFileReviewFailedService(final NotifyAboutFileReviewFailedService notifyAboutFileReviewFailedService) {
    this.notifyAboutFileReviewFailedService = notifyAboutFileReviewFailedService;
  }

  @Autowired
  public void setNotifyAboutReviewFailedService(final NotifyAboutReviewFailedService notifyAboutReviewFailedService) {
    this.notifyAboutReviewFailedService = notifyAboutReviewFailedService;
  }

  @Autowired
  public void setReviewProviders(final List<IReviewProvider> reviewProviders) {
    this.reviewProviders = reviewProviders;
  }

  @Autowired
  public void setShareManager(final IShareManager shareManager) {
    this.shareManager = shareManager;
  }

  @Autowired
  public void setStateManager(final IStateManager stateManager) {
    this.stateManager = stateManager;
  }

  @Autowired
  public void setUserManager(final IUserManager userManager) {
    this.userManager = userManager;
  }

  @Override
  public boolean wasReviewSuccessful(IShare share) {
    // Only code 0 counts as success; -1 and every positive code give false.
    return IReviewManager.NOT_BLOCKED == share.getReviewResult();
  }

  /**
   * Converts the given review status code to its corresponding more meaningful message key.
   *
   * @param reviewStatusCode The review status code to be converted.
   * @return Returns a message key for the given review status code, or a generic key if it is
   * unknown.
   */
  @Override
  public String reviewResultToDescription(final int reviewStatusCode) {
    // Same lookup order as reviewResultToHeading, but against the providers' description maps and
    // with its own fallback key.
    if (IReviewManager.NOT_YET_REVIEWED == reviewStatusCode) {
      return "reviewing.not.yet.reviewed.description";
    }
    if (IReviewManager.BLOCKED_REVIEWER_FAILED_TO_CHECK == reviewStatusCode) {
      return "reviewing.blocked.failed.to.check.description";
    }
    if (IReviewManager.BLOCKED_BY_MIME_TYPE_CHECK == reviewStatusCode) {
      return "reviewing.blocked.failed.mime.type.check.description";
    }

    for (final IReviewProvider reviewProvider : this.reviewProviders) {
      if (reviewProvider.getReviewResultsToDescriptionMap().containsKey(reviewStatusCode)) {
        return reviewProvider.getReviewResultsToDescriptionMap().get(reviewStatusCode);
      }
    }
    return "reviewing.blocked.description";
  }

  private void onReviewFailed(final IShare share) {
    // The state change happens before the attachments are deleted; every child node found for the
    // share uuid is removed.
    this.stateManager.transitionTo(share, 28);

    final List<INode> attachments = this.shareManager.findChildren(share.getUuid());
    attachments.forEach(shareManager::deleteNode);
    log.info("Deleted all (#{}) attachments from Share [{}], as the review failed!",
        attachments.size(), share.getUuid());
  }

  private void onReviewSucceeded(final IShare share) {
    // Called both for shares that passed every provider and for shares that were never scanned.
    this.stateManager.transitionTo(share, 27);
  }
}

package com.dravanix.server.manager.review;

import com.dravanix.model.IFileNode;
import com.dravanix.model.IShare;

import java.io.Closeable;
import java.util.Map;

/**
 * The IReviewProvider defines a contract for providers that are able to review (files of) shares.
 */
public interface IReviewProvider extends Closeable {

  /**
   * ReviewManager calls this before every share or file check, so it may run many times on one
   * instance.
   */
  void initialize();

  /**
   * Tries to find viruses within the given share.
   *
   * @param share The share to be reviewed.
   * @return Returns an error code based on the check result. Return <b>-1</b> if the check was
   * skipped, return <b>0</b> if the check passed and return a <b>positive value</b> when the check
   * failed. The positive return value can be used to represent different error states.
   */
  int checkDeliveryShare(final IShare share);

  IReviewManager.FileReviewResult checkFile(final IFileNode fileNode);

  boolean isActivated();

  /**
   * Holds provider-specific codes. ReviewManager uses the first provider whose map contains the
   * code.
   */
  Map<Integer, String> getReviewResultsToHeadingMap();

  Map<Integer, String> getReviewResultsToDescriptionMap();

}

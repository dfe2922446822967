package com.dravanix.secumails.domain.delivery.application.model;

/**
 * This is the single value, and both delivery filters map it to NOTIFY_SENT's code.
 */
public enum StateFilter {
  /** If state should be less than NOTIFY_SENT */
  NOT_DOWNLOADED,
}

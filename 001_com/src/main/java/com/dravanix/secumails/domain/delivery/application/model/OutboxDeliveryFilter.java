package com.dravanix.secumails.domain.delivery.application.model;

import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;

import lombok.AllArgsConstructor;

/**
 * Filter for outbox delivery shares
 */
@AllArgsConstructor
public class OutboxDeliveryFilter extends SearchTermEscaper {
  /** State of the delivery */
  private StateFilter[] stateFilter;
  /** Term that is used to find delivery by either recipient address or subject */
  private String recipientOrSubjectSearchTerm;

  public String getRecipientOrSubjectSearchTerm() {
    return escape(recipientOrSubjectSearchTerm);
  }

  /**
   * If stateFilter is null null is returned. In other cases only state before or
   * equal {@code NOTIFY_SENT} is returned.
   * @return The state matching the filter or null by default
   */
  public Integer getStateFilterIfPresent() {
    // Unlike the inbox filter, the default here is null, and null is handed on as "no state
    // condition".
    if (stateFilter == null) {
      return null;
    }
    // Only NOT_DOWNLOADED narrows the result. An empty array also yields null.
    for (StateFilter filter : stateFilter) {
      if (filter == StateFilter.NOT_DOWNLOADED) {
        return DeliveryState.NOTIFY_SENT.getCode();
      }
    }
    return null;
  }
}

package com.dravanix.secumails.domain.delivery.application.model;

import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;

import lombok.AllArgsConstructor;

/**
 * Filter for inbox delivery shares
 */
@AllArgsConstructor
public class InboxDeliveryFilter extends SearchTermEscaper {
  /** Maximum state of the delivery */
  private StateFilter[] stateFilter;
  /** Term that is used to find delivery by either sender address or subject */
  private String senderOrSubjectSearchTerm;

  /**
   * If stateFilter is null the default maximum state is returned. In other cases only states before or
   * equal {@code NOTIFY_SENT} are accounted for.
   * @return The largest matching state or 50 by default
   */
  public int getMaxDeliveryStateFromStateFilter() {
    // A null filter array means no state restriction was requested, so the fixed default of 50
    // applies.
    if (stateFilter == null) {
      return 50;
    }
    // Any NOT_DOWNLOADED entry caps the state at NOTIFY_SENT's code. An empty array, or one
    // without it, falls back to 50.
    for (StateFilter filter : stateFilter) {
      if (filter == StateFilter.NOT_DOWNLOADED) {
        return DeliveryState.NOTIFY_SENT.getCode();
      }
    }
    return 50;
  }

  public String getSenderOrSubjectSearchTerm() {
    return escape(senderOrSubjectSearchTerm);
  }
}

/*
 * Defines the contract for submit-box domain events: each one names its box and ticket, plus the
 * session and device ids used for tracking.
 */
package com.dravanix.secuform.domain.submitbox.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;

import java.util.UUID;

public interface SubmitBoxEvent extends DomainEvent {

  UUID getSubmitBoxId();

  UUID getSubmitBoxTicketId();

  PipSessionId getPipSessionId();

  PipDeviceId getPipDeviceId();

  /**
   * Events are grouped under their submit box, not under their ticket.
   */
  default UUID getAggregateId() {
    return getSubmitBoxId();
  }
}

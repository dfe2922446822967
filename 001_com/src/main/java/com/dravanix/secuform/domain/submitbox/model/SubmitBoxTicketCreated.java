/*
 * An immutable event raised when a ticket is created in a submit box. It is built only through the
 * static now factory, which stamps a fresh random id and the current time.
 */
package com.dravanix.secuform.domain.submitbox.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.server.model.User;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

@Value
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SubmitBoxTicketCreated implements SubmitBoxEvent {

  /**
   * Initialized final fields are left out of the generated constructor, so it takes the seven
   * other values in declaration order.
   */
  @NonNull UUID eventId = UUID.randomUUID();
  UUID submitBoxId;
  UUID submitBoxTicketId;
  User createdFor;
  /**
   * This is boxed, so it may be null, and Lombok names its getter getIsCreatedByOwner.
   */
  Boolean isCreatedByOwner;
  int securityLevel;
  PipSessionId pipSessionId;
  PipDeviceId pipDeviceId;
  UniformPreciseTime when = UniformPreciseTime.now();

  /**
   * Stored at construction: each call returns the time the event was created.
   */
  public UniformPreciseTime getWhen() {
    return when;
  }

  public static SubmitBoxTicketCreated now(
      UUID submitBoxId,
      UUID submitBoxTicketId,
      User createdFor,
      Boolean isCreatedByOwner,
      int securityLevel,
      PipSessionId pipSessionId,
      PipDeviceId pipDeviceId) {
    return new SubmitBoxTicketCreated(
        submitBoxId,
        submitBoxTicketId,
        createdFor,
        isCreatedByOwner,
        securityLevel,
        pipSessionId,
        pipDeviceId);
  }
}

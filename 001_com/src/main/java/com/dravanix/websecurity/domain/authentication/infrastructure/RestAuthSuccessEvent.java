/*
 * Immutable domain event recording a successful REST login. It holds the user together with the
 * user agent and the PIP session and device ids captured at login time, so listeners need not read
 * the request.
 */
package com.dravanix.websecurity.domain.authentication.infrastructure;

import static java.util.UUID.randomUUID;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.server.model.User;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class RestAuthSuccessEvent implements DomainEvent {
  @NonNull private final UUID eventId;
  @NonNull private final User user;
  @NonNull private final String userAgentHeaderValue;
  @NonNull private final UniformPreciseTime when;
  @NonNull private final PipSessionId pipSessionId;
  @NonNull private final PipDeviceId pipDeviceId;

  /**
   * This is the only way to build the event. It assigns a fresh random event id and the current
   * time. Every argument must be non-null, or the Lombok-generated constructor throws
   * NullPointerException.
   */
  public static RestAuthSuccessEvent now(
      final User user,
      final String userAgentHeaderValue,
      final PipSessionId pipSessionId,
      final PipDeviceId pipDeviceId) {
    return new RestAuthSuccessEvent(
        randomUUID(),
        user,
        userAgentHeaderValue,
        UniformPreciseTime.now(),
        pipSessionId,
        pipDeviceId);
  }

  /**
   * The aggregate id is the user's UUID parsed from its string form. An unparsable uuid throws
   * IllegalArgumentException here.
   */
  @Override
  public UUID getAggregateId() {
    return UUID.fromString(user.getUuid());
  }
}

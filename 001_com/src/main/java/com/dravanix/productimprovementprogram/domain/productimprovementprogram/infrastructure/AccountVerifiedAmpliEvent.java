/*
 * Wraps the verification method taken from an account-verified application event in an immutable
 * value, and turns it into the Ampli AccountVerified event that AmplitudeClient tracks.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.AccountVerified;
import com.amplitude.ampli.Event;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountVerifiedPipEvent;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AccountVerifiedAmpliEvent implements AmpliEvent {
  @NonNull String accountVerificationMethod;

  public static AccountVerifiedAmpliEvent from(final AccountVerifiedPipEvent accountVerifiedPipEvent) {
    // The Lombok-generated constructor throws NullPointerException for a null method, so a missing
    // value fails here rather than when the event is built.
    return new AccountVerifiedAmpliEvent(accountVerifiedPipEvent.getAccountVerificationMethod());
  }

  @Override
  public Event buildEvent() {
    return AccountVerified.builder().accountVerificationMethod(accountVerificationMethod).build();
  }
}

package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The {@code AccountVerifiedPipEvent} captures a PipEvent sent when the tracked users account was (successfully) verified.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AccountVerifiedPipEvent implements PipEvent {

  /**
   * The verification method is always the literal "email". The private constructor means no other
   * value can be produced.
   */
  public static AccountVerifiedPipEvent from() {
    return new AccountVerifiedPipEvent("email");
  }

  @NonNull
  String accountVerificationMethod;
}

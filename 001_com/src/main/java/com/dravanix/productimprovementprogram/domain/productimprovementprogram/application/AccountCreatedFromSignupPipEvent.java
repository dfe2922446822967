package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The {@code AccountCreatedFromSignupPipEvent} captures a PipEvent sent when an account of the tracked account type was created from sign up.
 */

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AccountCreatedFromSignupPipEvent implements PipEvent {

  /**
   * The account type is fixed to EMAIL, so this factory never reports a sign-up as SAML or LDAP.
   */
  public static AccountCreatedFromSignupPipEvent from() {
    return new AccountCreatedFromSignupPipEvent(AccountCreatedPipEvent.AccountTypeForTracking.EMAIL);
  }

  @NonNull
  AccountCreatedPipEvent.AccountTypeForTracking accountType;
}

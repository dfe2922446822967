package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The {@code AccountCreatedFromSamlPipEvent} captures a PipEvent sent when an account of the tracked account type was created from SAML login.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AccountCreatedFromSamlPipEvent implements PipEvent {

  /**
   * The account type is fixed to SAML. Unlike determineAccountTypeOfUser, no LDAP flag is
   * consulted.
   */
  public static AccountCreatedFromSamlPipEvent from() {
    return new AccountCreatedFromSamlPipEvent(AccountCreatedPipEvent.AccountTypeForTracking.SAML);
  }

  @NonNull
  AccountCreatedPipEvent.AccountTypeForTracking accountType;
}

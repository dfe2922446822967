package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The {@code AccountCreatedByAdminPipEvent} captures a PipEvent sent when an account of the tracked account type was created by an admin user.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AccountCreatedByAdminPipEvent implements PipEvent {

  /**
   * The account type follows the same SAML/LDAP rule as the AccountCreatedPipEvent subclasses, but
   * this class implements PipEvent directly instead of extending them.
   */
  public static AccountCreatedByAdminPipEvent from(boolean isSamlUser, boolean isLdapUser) {
    return new AccountCreatedByAdminPipEvent(AccountCreatedPipEvent.determineAccountTypeOfUser(isSamlUser, isLdapUser));
  }

  @NonNull
  AccountCreatedPipEvent.AccountTypeForTracking accountType;
}

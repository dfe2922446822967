/*
 * Abstract base for account-created events that carry an account type; subclasses pass it to the
 * package-private constructor, usually derived from the SAML and LDAP flags.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public abstract class AccountCreatedPipEvent implements PipEvent {

  @NonNull
  AccountCreatedPipEvent.AccountTypeForTracking accountType;

  /**
   * LDAP wins over SAML: (true, true) gives LDAP, (true, false) gives SAML and (false, false)
   * gives EMAIL; UNDEFINED is never returned here.
   */
  static AccountTypeForTracking determineAccountTypeOfUser(boolean isSamlUser, boolean isLdapUser) {
    var userAccountType = isSamlUser ? AccountTypeForTracking.SAML : AccountTypeForTracking.EMAIL;
    return isLdapUser ? AccountTypeForTracking.LDAP : userAccountType;
  }

  @SuppressWarnings("unused")
  public enum AccountTypeForTracking {
    SAML, LDAP, EMAIL, UNDEFINED
  }

}

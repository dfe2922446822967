package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

/**
 * The {@code AccountCreatedFromDataroomInvitationPipEvent} captures a PipEvent sent when an account of the tracked account type was created via a dataroom invitation.
 */
@Value
@EqualsAndHashCode(callSuper = true)
public class AccountCreatedFromDataroomInvitationPipEvent extends AccountCreatedPipEvent {

  @NonNull
  String dataroomId;

  /**
   * Private, so the factory below is the only way to build the event. A null dataroomId fails
   * Lombok's check with a NullPointerException.
   */
  private AccountCreatedFromDataroomInvitationPipEvent(@NonNull final AccountTypeForTracking accountType,
                                                       @NonNull final String dataroomId) {
    super(accountType);
    this.dataroomId = dataroomId;
  }

  /**
   * The LDAP flag overrides the SAML flag when both are true.
   */
  public static AccountCreatedFromDataroomInvitationPipEvent from(final String dataroomId, boolean isSamlUser, boolean isLdapUser) {
    return new AccountCreatedFromDataroomInvitationPipEvent(AccountCreatedPipEvent.determineAccountTypeOfUser(isSamlUser, isLdapUser), dataroomId);
  }
}

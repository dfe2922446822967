package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

/**
 * The {@code AccountCreatedFromDeliveryPipEvent} captures a PipEvent sent when an account of the tracked account type was created from a delivery invitation.
 */
@Value
@EqualsAndHashCode(callSuper = true)
public class AccountCreatedFromDeliveryPipEvent extends AccountCreatedPipEvent {

  @NonNull
  String deliveryId;
  /**
   * securityLevel is stored as given, so zero and negative values are accepted too.
   */
  int securityLevel;

  private AccountCreatedFromDeliveryPipEvent(@NonNull final AccountTypeForTracking accountType,
                                             @NonNull final String deliveryId,
                                             int securityLevel) {
    super(accountType);
    this.deliveryId = deliveryId;
    this.securityLevel = securityLevel;
  }

  /**
   * The argument order differs from the constructor's. securityLevel comes last here, and the
   * account type is derived from the two flags first.
   */
  public static AccountCreatedFromDeliveryPipEvent from(final String deliveryId, boolean isSamlUser, boolean isLdapUser, int securityLevel) {
    return new AccountCreatedFromDeliveryPipEvent(AccountCreatedPipEvent.determineAccountTypeOfUser(isSamlUser, isLdapUser), deliveryId, securityLevel);
  }
}

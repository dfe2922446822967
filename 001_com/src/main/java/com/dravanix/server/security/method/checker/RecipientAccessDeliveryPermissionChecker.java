/*
 * Recipient variant of the base delivery access checker. The user to match is the delivery's
 * recipient, looked up through the inherited delivery manager, and the required role is
 * ROLE_RECEIVER.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IDelivery;

import org.springframework.stereotype.Component;

@Component("recipientAccessDeliveryPermissionChecker")
public class RecipientAccessDeliveryPermissionChecker extends BaseAccessDeliveryPermissionChecker {
  @Override
  protected String getUserUuidToCheckFromDelivery(IDelivery delivery) {
    return deliveryManager.findRecipientUuidByDeliveryUuid(delivery.getUuid());
  }

  @Override
  protected String requiredRole() {
    return "ROLE_RECEIVER";
  }

}

/*
 * Sender variant of the base delivery access checker. The user to match is the delivery's sender,
 * found through the inherited delivery manager, and the required role is ROLE_SENDER.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IDelivery;

import org.springframework.stereotype.Component;

@Component(value = "senderAccessDeliveryPermissionChecker")
public class SenderAccessDeliveryPermissionChecker extends BaseAccessDeliveryPermissionChecker {

  @Override
  protected String getUserUuidToCheckFromDelivery(IDelivery delivery) {
    return deliveryManager.findSenderUuidByDeliveryUuid(delivery.getUuid());
  }

  @Override
  protected String requiredRole() {
    return "ROLE_SENDER";
  }

}

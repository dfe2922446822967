/*
 * Grants a submitter access to a delivery they sent. The delivery UUID is extracted from the
 * argument as an IDelivery. The sender UUID comes from the delivery manager bean qualified as
 * deliveryManager, and the two UUIDs must match.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.delivery.IDeliveryManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component("submitterAccessDeliveryPermissionChecker")
public class SubmitterAccessDeliveryPermissionChecker extends BasePermissionChecker {

  private IDeliveryManager deliveryManager;

  @Override
  public boolean check(IUser loggedInUser, Object argument) {
    String deliveryUuid = extractUuidFromArgument(argument, getArgumentType());

    boolean granted = false;
    // Without a delivery UUID or the ROLE_SUBMITTER role, the manager is never called and access
    // stays denied.
    if ((deliveryUuid != null) && loggedInUser.isMemberOfRole("ROLE_SUBMITTER")) {
      String senderUuid = deliveryManager.findSenderUuidByDeliveryUuid(deliveryUuid);
      granted = loggedInUser.getUuid().equals(senderUuid);
    }
    return granted;
  }

  @Override
  protected Class<? extends IUUIDAware> getArgumentType() {
    return IDelivery.class;
  }

  /**
   * The qualifier picks the delivery manager bean named deliveryManager when more than one bean
   * implements the interface.
   */
  @Autowired
  public void setDeliveryManager(
      @Qualifier("deliveryManager") IDeliveryManager deliveryManager) {
    this.deliveryManager = deliveryManager;
  }

}

/*
 * Checks that the address in a delivery-and-address request belongs to the recipient of the named
 * delivery. The address is resolved to a user through the user repository, and the delivery's
 * recipient UUID is fetched from the delivery manager; the two UUIDs must match. The logged-in
 * user plays no part in the decision.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXDeliveryAndAddress;
import com.dravanix.model.rest.wrapper.DRAVANIXDeliveryAndAddressWrapper;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.persistence.user.IUserRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

@Log4j2
@Component
@RequiredArgsConstructor
public class RecipientAndDeliveryMatchPermissionChecker extends BasePermissionChecker {

  private final IUserRepository userRepository;
  private final IDeliveryManager deliveryManager;

  @Override
  protected boolean check(IUser loggedInUser, Object argument) {

    // Any other argument type is logged at debug level and denied.
    if (!DRAVANIXDeliveryAndAddressWrapper.class.isAssignableFrom(argument.getClass())) {
      log.debug("Permissions can't be checked for argument type '{}'", argument.getClass()
          .getName());
      return false;
    }

    DRAVANIXDeliveryAndAddress command = ((DRAVANIXDeliveryAndAddressWrapper) argument).getCommand();
    if (command == null) {
      return false;
    }

    String deliveryUuid = command.getDeliveryUuid();
    String address = command.getAddress();
    // Both the delivery UUID and the address must be present before any lookup runs.
    if (deliveryUuid == null || address == null) {
      return false;
    }

    IUser user = userRepository.findByAddress(address);
    if (user == null) {
      return false;
    }

    // An unknown delivery that yields a null recipient UUID fails the equals and denies access.
    return user.getUuid().equals(deliveryManager.findRecipientUuidByDeliveryUuid(deliveryUuid));
  }

  @Override
  protected Class<? extends IUUIDAware> getArgumentType() {
    return null;
  }

}

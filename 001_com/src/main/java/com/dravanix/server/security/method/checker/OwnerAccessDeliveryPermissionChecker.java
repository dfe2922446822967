/*
 * Grants a logged-in sender access to a delivery when that user owns the delivery share attached
 * to it. The delivery UUID is extracted from the argument as an IDelivery and mapped to its share
 * through the delivery share repository. Ownership is then tested with the share repository
 * inherited from the base class.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
@Log4j2
@RequiredArgsConstructor
public class OwnerAccessDeliveryPermissionChecker extends BasePermissionChecker {

  private final IDeliveryShareRepository deliveryShareRepository;

  @Override
  public boolean check(IUser loggedInUser, Object argument) {
    String deliveryUuid = extractUuidFromArgument(argument, getArgumentType());

    boolean granted = false;
    // The negated noneMatch means at least one role must be named ROLE_SENDER. A null user, or a
    // user without that role, is denied and no log entry is written.
    if ((loggedInUser != null)
        && (!loggedInUser.getRoles().stream().noneMatch(role -> role.getName().equals("ROLE_SENDER")))) {
      if (StringUtils.isNotBlank(deliveryUuid)) {
        IDeliveryShare share = deliveryShareRepository.findByDeliveryUuid(deliveryUuid);
        if (share != null) {
          // A blank UUID or a delivery with no share keeps granted at false.
          granted = shareRepository.isOwnerOfShareByShareUuidAndUserUuid(share.getUuid(), loggedInUser.getUuid());
        }
      }
      log.debug("Grant access for '{}' and delivery [{}]: {}", loggedInUser, deliveryUuid, granted);
    }
    return granted;
  }

  @Override
  protected Class<? extends IUUIDAware> getArgumentType() {
    return IDelivery.class;
  }

}

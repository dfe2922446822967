/*
 * Allows access to a delivery when its delivery share has security level 0. The UUID is read from
 * the argument as a delivery and looked up in the delivery share repository. A blank UUID or a
 * missing share denies access.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Grants access to a delivery whose delivery share has security level 0.
 */
@RequiredArgsConstructor
@Component
public class AccessDeliveryGloballyAvailablePermissionChecker extends BasePermissionChecker {

	private final IDeliveryShareRepository deliveryShareRepository;

	@Override
	public boolean check(IUser loggedInUser, Object arg) {
		String uuid = extractUuidFromArgument(arg, getArgumentType());

		boolean isGloballyAvailable = false;

		// A blank or null UUID denies access without a repository call.
		if (StringUtils.isNotBlank(uuid)) {
			final IDeliveryShare deliveryShare = deliveryShareRepository.findByDeliveryUuid(uuid);

			if (deliveryShare != null) {
				// Only a level of exactly 0 grants access; any other level denies.
				isGloballyAvailable = deliveryShare.getSecurityLevel() == 0;
			}
		}

		return isGloballyAvailable;
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return IDelivery.class;
	}

}

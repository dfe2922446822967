/*
 * Allows adding a recipient only when the delivery share found by the given uuid has security
 * level 0 and a state between 1 and 29; no user data is consulted.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.delivery.IDeliveryManager;

import lombok.AccessLevel;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("addAsRecipientPermissionChecker")
@Setter(AccessLevel.PROTECTED)
public class AddAsRecipientPermissionChecker extends BasePermissionChecker {

	@Autowired
	protected IDeliveryManager deliveryManager;

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		final String uuid = extractUuidFromArgument(arg, getArgumentType());
		boolean result = false;
		if (uuid != null) {
			final IDeliveryShare deliveryShare = deliveryManager.findDeliveryShareByUuid(uuid);
			if (deliveryShare != null
					&& deliveryShare.getSecurityLevel() == 0) {
				final int state = deliveryShare.getState();
				// Exclusive bounds: state 1 or 29 passes, 0 and 30 do not.
				result = state > 0 && state < 30;
			}
		}
		return result;
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return IDelivery.class;
	}

	/**
	 * A null argument then reaches check, where the null uuid yields false.
	 */
	@Override
	protected boolean requireArgument() {
		return false;
	}

}

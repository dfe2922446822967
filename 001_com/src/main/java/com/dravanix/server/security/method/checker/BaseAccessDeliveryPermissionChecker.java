/*
 * Holds shared delivery access logic: the delivery uuid from the argument yields the security
 * level of its delivery share; level 0 or below is open to anyone, while higher levels require the
 * subclass's role and that the user be the person the subclass picks from the delivery. Subclasses
 * supply requiredRole and getUserUuidToCheckFromDelivery.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public abstract class BaseAccessDeliveryPermissionChecker extends BasePermissionChecker {

	protected IDeliveryManager deliveryManager;
	protected IDeliveryNoCycleManager deliveryNoCycleManager;

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		final String uuid = extractUuidFromArgument(arg, getArgumentType());
		boolean result = false;
		if (uuid != null) {
			int securityLevel = deliveryManager.findSecurityLevelOfDeliveryShareByDelivery(uuid);
			// E.g. level 0 grants without looking at the user; level 20 goes on to
			// checkRegisteredUser.
			if (securityLevel <= 0) {
				result = true;
			} else {
				result = checkRegisteredUser(loggedInUser, uuid, securityLevel);
			}
		}
		return result;
	}

	private boolean checkRegisteredUser(IUser loggedInUser, String deliveryUuid, int securityLevel) {
		boolean result = false;
		if(loggedInUser.isMemberOfRole(requiredRole())) {
			// The delivery is fetched through the no-cycle manager, and the subclass decides which
			// user uuid on it must exactly match the logged-in user's uuid.
			String userUuidToCheckFromDelivery = getUserUuidToCheckFromDelivery(deliveryNoCycleManager.findDeliveryByUuid(deliveryUuid));
			
			if(loggedInUser.getUuid().equals(userUuidToCheckFromDelivery)) {
				//If the security level is 30 also check if the user has secupass activated
				result = securityLevel != 30 ? true : loggedInUser.isMemberOfRole("config.group.secupass");
			}
			
		}
		
		return result;
	}

	protected abstract String requiredRole();
	protected abstract String getUserUuidToCheckFromDelivery(IDelivery delivery);

	@Autowired
	public void setDeliveryManager(@Qualifier("deliveryManager") IDeliveryManager deliveryManager) {
		this.deliveryManager = deliveryManager;
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return IDelivery.class;
	}

	@Autowired
	public void setDeliveryNoCycleManager(
			@Qualifier("deliveryNoCycleManager") IDeliveryNoCycleManager deliveryNoCycleManager) {
		this.deliveryNoCycleManager = deliveryNoCycleManager;
	}
}

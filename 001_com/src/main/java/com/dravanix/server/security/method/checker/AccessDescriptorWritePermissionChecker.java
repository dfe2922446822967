package com.dravanix.server.security.method.checker;

import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;

import org.springframework.stereotype.Component;

/**
 * Verifies that the signed in user can write access descriptors for that node.
 * So basically the signed in user would need to be the issuer of the access descriptor.
 */
@Component("accessDescriptorWritePermissionChecker")
public class AccessDescriptorWritePermissionChecker extends BasePermissionChecker {

	/**
	 * Allowed only when the descriptor's user uuid equals the logged-in user's uuid. A null
	 * descriptor denies.
	 */
	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		String loggedInUserUUID = loggedInUser.getUuid();
		IAccessDescriptor accessDescriptor = (IAccessDescriptor) arg;
		return accessDescriptor != null && accessDescriptor.getUserUuid().equals(loggedInUserUUID);
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return IAccessDescriptor.class;
	}
}

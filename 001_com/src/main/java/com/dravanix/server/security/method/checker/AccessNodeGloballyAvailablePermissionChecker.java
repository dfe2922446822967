/*
 * Allows access to a node when the share found for its UUID has security level 0; a missing UUID
 * or a missing share denies access.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;

import org.springframework.stereotype.Component;

@Component
public class AccessNodeGloballyAvailablePermissionChecker extends BasePermissionChecker {

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		String uuid = extractUuidFromArgument(arg, getArgumentType());

		boolean isGloballyAvailable = false;

		// Only null is tested here, so an empty UUID string still reaches the repository.
		if (uuid != null) {
			final IShare share = shareRepository.findByNodeUuid(uuid);

			if (share != null) {
				isGloballyAvailable = share.getSecurityLevel() == 0;
			}
		}

		return isGloballyAvailable;
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return INode.class;
	}

}

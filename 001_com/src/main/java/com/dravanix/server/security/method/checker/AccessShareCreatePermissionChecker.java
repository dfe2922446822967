/*
 * Decides whether the user may create a share for a node: with no node uuid only the
 * share-creation role counts; otherwise node access from the parent checker must pass first, then
 * the stored share for that node is consulted.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.IUser;

import org.springframework.stereotype.Component;

/**
 * Checks if the user is authorized for a certain given node
 * @param arg
 *            the parent node uuid
 *            
 */
@Component("accessShareCreatePermissionChecker")
public class AccessShareCreatePermissionChecker extends AccessNodePermissionChecker {


	@Override
	public boolean check(IUser loggedInUser, Object arg) {
		
		boolean result = false;
		final String uuid = extractUuidFromArgument(arg, INode.class);
		if (uuid == null) {
			return loggedInUser.isMemberOfRole("ROLE_SHARES_CAN_CREATE");
		} else {
			result = super.check(loggedInUser, arg);
			if (result) {
				final IShare share = shareRepository.findByNodeUuid(uuid);
				if (share == null) {
					// A node without any share is denied even though node access already passed.
					return false;
				} else if (share.getUuid().equals(uuid)) {
					result = loggedInUser.isMemberOfRole("ROLE_SHARES_CAN_CREATE");
				}
			}
		}
		return result;
	}


}

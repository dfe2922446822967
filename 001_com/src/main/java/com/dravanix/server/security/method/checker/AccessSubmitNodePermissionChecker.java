/*
 * Grants access only when the given node uuid, or INode, maps to a share that is an ISubmitShare;
 * the logged-in user is not consulted at all.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.INode;
import com.dravanix.model.ISubmitShare;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;

import org.springframework.stereotype.Component;

/**
 * Checks if the user is authorized for a certain given node
 * @param arg
 *            the parent uuid
 *            
 */
@Component("accessSubmitNodePermissionChecker")
public class AccessSubmitNodePermissionChecker extends BasePermissionChecker {


	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		boolean result = false;
		// A non-String argument that is not an INode makes the base verifyObject throw
		// IllegalArgumentException rather than deny.
		final String uuid = extractUuidFromArgument(arg, getArgumentType());
		if (uuid != null) {
			if (shareRepository.findByNodeUuid(uuid) instanceof ISubmitShare) {
				result = true;
			}
		}
		return result;
	}


	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return INode.class;
	}

}

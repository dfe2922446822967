package com.dravanix.server.security.method.checker;

import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;

import org.springframework.stereotype.Component;

/**
 * Parts of node of an expired share must not be deliverable
 */
@Component("accessFileNodeSegmentsPermissionChecker")
public class AccessFileNodeSegmentsPermissionChecker extends BasePermissionChecker {

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		String uuid = extractUuidFromArgument(arg, getArgumentType());

		// Without a node uuid there is no share to check, so access is not restricted here
		if (uuid == null) {
			return true;
		}

		// Passes for a node with no share, a share with expiration period 0, or an expiration date
		// still ahead of now in epoch milliseconds.
		IShare share = shareRepository.findByNodeUuid(uuid);

		return share == null || share.getExpirationPeriod() == 0
				|| share.getExpirationDate() > System.currentTimeMillis();
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return INode.class;
	}

}

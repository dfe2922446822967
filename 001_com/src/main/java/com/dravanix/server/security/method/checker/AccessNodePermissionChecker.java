/*
 * Decides access to a node by UUID through a chain of grants: membership in the node's share, then
 * a delivery share with that UUID at security level 0, and finally the absence of any node with
 * that UUID. A missing UUID also grants access. requireArgument returns false.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.INode;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.persistence.node.INodeRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "accessNodePermissionChecker")
public class AccessNodePermissionChecker extends BasePermissionChecker {

	private INodeRepository nodeRepository;
	private IDeliveryManager deliveryManager;

	@Override
	protected boolean check(IUser user, Object arg) {
		final String uuid = extractUuidFromArgument(arg, getArgumentType());

		// Without a UUID there is no node to protect, so access is granted.
		if (uuid == null) {
			return true;
		}

		// The user's UUID is read here, so user must be non-null whenever a UUID is present.
		if (shareRepository.isMemberOfShareByNodeUuidAndUserUuid(uuid, user.getUuid())) {
			return true;
		} else {
			// The same UUID is also looked up as a delivery share, so one identifier can match
			// either a node share or a delivery share.
			final IDeliveryShare deliveryShare = deliveryManager.findDeliveryShareByUuid(uuid);

			if (deliveryShare != null && deliveryShare.getSecurityLevel() == 0) {
				return true;
			}
		}

		// Reached only when neither grant applied: access is granted if no node with this UUID
		// exists and denied if one does.
		return !nodeRepository.existsByUuid(uuid);
	}

	@Override
	protected boolean requireArgument() {
		return false;
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return INode.class;
	}

	@Autowired
	public void setDeliveryManager(IDeliveryManager deliveryManager) {
		this.deliveryManager = deliveryManager;
	}

	@Autowired
	public void setNodeRepository(INodeRepository nodeRepository) {
		this.nodeRepository = nodeRepository;
	}
}

/*
 * Lets a receiver access the delivery share that belongs to a delivery. The argument is read as a
 * delivery UUID and its delivery share is looked up. Access is granted only if a delivery of that
 * share lists the logged-in user as recipient. A null user, or a user without ROLE_RECEIVER, is
 * denied before any repository lookup.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Log4j2
@RequiredArgsConstructor
@Component(value = "accessDeliveryShareOfDeliveryPermissionChecker")
public class AccessDeliveryShareOfDeliveryPermissionChecker extends BasePermissionChecker {

	private final IDeliveryShareRepository deliveryShareRepository;
	private final IDeliveryRepository deliveryRepository;

	@Override
	public boolean check(IUser loggedInUser, Object arg) {
		final String uuid = extractUuidFromArgument(arg, getArgumentType());

		// only receivers may access the delivery share of a delivery
		if (loggedInUser == null || loggedInUser.getRoles().stream().noneMatch(r -> r.getName().equals("ROLE_RECEIVER"))) {
			// Returning here spares non-receivers any repository queries; the role name must match
			// "ROLE_RECEIVER" exactly.
			return false;
		}

		boolean isAllowed = false;

		if (StringUtils.isNotBlank(uuid)) {
			// Two lookups are needed: the delivery UUID leads to the share, then the share UUID
			// plus the user leads to a delivery. If either lookup finds nothing, access is denied.
			final IDeliveryShare deliveryShare = deliveryShareRepository.findByDeliveryUuid(uuid);

			if (Objects.nonNull(deliveryShare)) {
				isAllowed = Objects.nonNull(deliveryRepository.findByDeliveryShareUuidAndRecipient(deliveryShare.getUuid(), loggedInUser));
			}
		}

		if (isAllowed) {
			log.debug("Found delivery share for user '{}' and delivery [{}]", loggedInUser.getEmail(), uuid);
		}

		return isAllowed;
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return IDelivery.class;
	}

}

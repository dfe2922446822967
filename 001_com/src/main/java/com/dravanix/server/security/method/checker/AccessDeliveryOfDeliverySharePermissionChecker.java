/*
 * Allows access to a delivery share when the repository finds a delivery of that share whose
 * recipient is the logged-in user. The argument is read as a delivery share UUID. A blank UUID or
 * no matching delivery denies access.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;

import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Grants access to a delivery share if the logged in user is a recipient of a delivery of it.
 */
@Log4j2
@Component(value = "accessDeliveryOfDeliverySharePermissionChecker")
public class AccessDeliveryOfDeliverySharePermissionChecker extends BasePermissionChecker {

	/**
	 * Filled by setter injection rather than by a constructor, so it stays null until
	 * setDeliveryRepository is called.
	 */
	protected IDeliveryRepository deliveryRepository;

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		final String uuid = extractUuidFromArgument(arg, getArgumentType());

		boolean isAllowed = false;

		if (StringUtils.isNotBlank(uuid)) {
			// Only the existence of a matching delivery decides the result; the delivery itself is
			// not used further.
			isAllowed = Objects.nonNull(deliveryRepository.findByDeliveryShareUuidAndRecipient(uuid, loggedInUser));
		}

		if (isAllowed) {
			// Logged only when access is granted; loggedInUser is read here, so it must be
			// non-null whenever a matching delivery is found.
			log.debug("Found delivery for user '{}' and delivery share [{}]", loggedInUser.getEmail(), uuid);
		}

		return isAllowed;
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return IDeliveryShare.class;
	}

	@Autowired
	public void setDeliveryRepository(final IDeliveryRepository deliveryRepository) {
		this.deliveryRepository = deliveryRepository;
	}

}

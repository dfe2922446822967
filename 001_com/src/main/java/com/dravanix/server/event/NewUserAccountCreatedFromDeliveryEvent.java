/*
 * Event for a user account created from a delivery share, carrying the user, the share, its
 * security level and the session and device ids.
 */
package com.dravanix.server.event;

import com.dravanix.model.IDeliveryShare;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.server.model.User;

import jakarta.servlet.http.HttpServletRequest;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class NewUserAccountCreatedFromDeliveryEvent {
	@NonNull private final User user;
	@NonNull private final IDeliveryShare deliveryShare;
	private final int securityLevel;
	private final PipSessionId pipSessionId;
	private final PipDeviceId pipDeviceId;

	/**
	 * The security level is copied from the share at construction, so later changes to the share
	 * do not alter it. A null share fails on that call before Lombok's null check runs.
	 */
	public NewUserAccountCreatedFromDeliveryEvent(final User user, final IDeliveryShare deliveryShare, final HttpServletRequest request) {
		this(user, deliveryShare, deliveryShare.getSecurityLevel(),PipSessionId.fromRequestOrDefault(request), PipDeviceId.fromRequestOrDefault(request));
	}
}

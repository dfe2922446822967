/*
 * Reports a completed signup to PipClient when a SecuTransferUserSignedUp event is published and
 * PIP is enabled. The listener loads the User by the event's UUID and builds one PipUser. It
 * tracks that PipUser, then sends an account-verified event and a logged-in event in that order.
 * Both events share the session and device ids from the current request.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountVerifiedPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.LoggedInPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.user.domain.user.model.SecuTransferUserSignedUp;

import jakarta.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
public class PipTrackUserSignedUpService {

	private final IUserRepository userRepository;
	private final PipClient pipClient;
	private final IConfigManager configManager;
	private final HttpServletRequest request;

	/**
	 * The classes attribute limits the listener to SecuTransferUserSignedUp. The condition then
	 * filters on the PIP setting.
	 */
	@EventListener(
			classes = {SecuTransferUserSignedUp.class},
			condition = "@retrievePipEnabledInformation.isPipEnabledForInstance"
	)
	public void trackUserSignedUp(SecuTransferUserSignedUp secuTransferUserSignedUp) {
		// The event holds an id object, and its toString() form is used as the UUID for the
		// lookup. The result is cast to User so that PipUser.from can take it.
		User user = (User) userRepository.findByUuid(secuTransferUserSignedUp.getSecutransferUserId().toString());
		PipSessionId sessionId = PipSessionId.fromRequestOrDefault(request);
		PipDeviceId deviceId = PipDeviceId.fromRequestOrDefault(request);
		// This one PipUser is used both for trackUser and for building the LoggedInPipEvent, so
		// both calls describe the same snapshot.
		PipUser pipUser = PipUser.from(user, configManager);
		pipClient.trackUser(pipUser);
		// A signup is reported as a verified account plus a login, and both events are sent under
		// the same UUID.
		pipClient.trackEvent(user.getUuid(), AccountVerifiedPipEvent.from(), sessionId, deviceId);
		pipClient.trackEvent(user.getUuid(), LoggedInPipEvent.from(pipUser), sessionId, deviceId);
	}
}

/*
 * Reports when a user switches the pipEnabled property. The listener loads the user by address,
 * returns early when the old and new values are equal, and otherwise sends a tracking-started or
 * tracking-stopped event. The session and device ids for that event are built from the current
 * request.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingStartedByUserPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingStoppedByUserPipEvent;
import com.dravanix.server.event.EntityPropertyChangedServerEvent;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.user.IUserRepository;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
public class PipTrackUserPropertyChangedService {

	private final PipClient pipClient;
	private final IUserRepository userRepository;
	private final IConfigManager configManager;
	private final HttpServletRequest request;

	/**
	 * Both parts of the condition must hold. #root.args[0] is the event, so only changes to the
	 * property named exactly "pipEnabled" reach the method, and only while PIP is enabled for the
	 * instance.
	 */
	@EventListener(condition = "@retrievePipEnabledInformation.isPipEnabledForInstance() && "
			+ "'pipEnabled'.equals(#root.args[0].getPropertyName())")
	public void trackUserPropertyChangedService(EntityPropertyChangedServerEvent event) {

		String userAddress = event.getUserAddress();
		User user = (User) userRepository.findByAddress(userAddress);

		// Objects.equals treats two nulls as equal. An unchanged value, such as "true" to "true",
		// or null to null, sends nothing.
		if (Objects.equals(event.getNewPropertyValue(), event.getOldPropertyValue())) {
			return;
		}

		// Both ids come from the injected request proxy, which resolves to the request on the
		// current thread.
		PipSessionId sessionId = PipSessionId.fromRequestOrDefault(request);
		PipDeviceId deviceId = PipDeviceId.fromRequestOrDefault(request);
		// The new value is turned into a string and then parsed, so only a case-insensitive "true"
		// counts as opted in. For example, Boolean.TRUE or "TRUE" starts tracking, while "yes",
		// "false" or null (which becomes "null") goes to the stopped branch.
		if (Boolean.parseBoolean(String.valueOf(event.getNewPropertyValue()))) {
			/* User turned tracking ON (opted in) */
			pipClient.trackTrackingChangedByUser(PipUser.from(user, configManager),
					TrackingStartedByUserPipEvent.from(event.getPropertyName()),
					sessionId,
					deviceId
			);
		} else {
			/* User turned tracking OFF (opted out) */
			pipClient.trackTrackingChangedByUser(PipUser.from(user, configManager),
					TrackingStoppedByUserPipEvent.from(event.getPropertyName()),
					sessionId,
					deviceId
			);
		}
	}
}

/*
 * Reports an account created through SAML to PipClient. The listener sends the user as a PipUser,
 * then sends an AccountCreatedFromSamlPipEvent with the session and device ids from the event.
 * Because the event already returns a User entity, no repository lookup is needed.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromSamlPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.server.event.NewUserAccountCreatedFromSamlEvent;
import com.dravanix.server.model.User;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

@RequiredArgsConstructor
public class PipTrackNewUserAccountCreatedFromSamlService {

	private final PipClient pipClient;
	private final IConfigManager configManager;

	@Async
	@EventListener(condition = "@retrievePipEnabledInformation.isPipEnabledForInstance")
	public void trackNewUserAccountCreatedFromSaml(
			NewUserAccountCreatedFromSamlEvent newUserAccountCreatedFromSamlEvent
	) {
		User user = newUserAccountCreatedFromSamlEvent.getUser();
		// The profile is tracked before the event, using the same configManager to build the
		// PipUser.
		pipClient.trackUser(PipUser.from(user, this.configManager));
		pipClient.trackEvent(
				user.getUuid(),
				AccountCreatedFromSamlPipEvent.from(),
				newUserAccountCreatedFromSamlEvent.getPipSessionId(),
				newUserAccountCreatedFromSamlEvent.getPipDeviceId()
		);
	}
}

/*
 * Reports a signup to PipClient when a SignUpRequestedEvent is published and the PIP condition
 * holds. The event carries an IUser, so the listener resolves a User entity first. It then tracks
 * the PipUser and sends an AccountCreatedFromSignupPipEvent with the event's session and device
 * ids. The method runs synchronously in the publishing thread.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromSignupPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.server.event.SignUpRequestedEvent;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.user.IUserRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
public class PipTrackNewUserAccountCreatedFromSignupService {

	private final PipClient pipClient;
	private final IUserRepository userRepository;
	private final IConfigManager configManager;

	/**
	 * When the retrievePipEnabledInformation bean reports PIP as disabled, Spring does not invoke
	 * this listener.
	 */
	@EventListener(condition = "@retrievePipEnabledInformation.isPipEnabledForInstance")
	public void trackNewUserAccountCreatedFromSignup(SignUpRequestedEvent signUpRequestedEvent) {
		IUser user = signUpRequestedEvent.getUser();
		/*
		 * Load the persisted User entity when the event carries another IUser implementation.
		 */
		User userEntity = user instanceof User existingUser ? existingUser : (User) userRepository.findByUuid(user.getUuid());

		// The UUID passed with the event is read from the resolved entity, not from the event's
		// IUser.
		pipClient.trackUser(PipUser.from(userEntity, configManager));
		pipClient.trackEvent(
				userEntity.getUuid(),
				AccountCreatedFromSignupPipEvent.from(),
				signUpRequestedEvent.getPipSessionId(),
				signUpRequestedEvent.getPipDeviceId()
		);
	}
}

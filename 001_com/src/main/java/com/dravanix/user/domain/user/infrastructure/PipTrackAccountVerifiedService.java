/*
 * Reports to PipClient that an account was verified, when a NewUserAccountVerificationEvent is
 * published and the PIP condition holds. The listener first sends the user's profile as a PipUser,
 * then sends an AccountVerifiedPipEvent under the user's UUID with the session and device ids the
 * event carries. It has no @Async, so it runs in the publishing thread.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountVerifiedPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.server.event.NewUserAccountVerificationEvent;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.user.IUserRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
public class PipTrackAccountVerifiedService {

	private final PipClient pipClient;
	private final IUserRepository userRepository;
	private final IConfigManager configManager;

	/**
	 * The SpEL condition calls the bean named retrievePipEnabledInformation. When it evaluates to
	 * false, Spring skips this method entirely.
	 */
	@EventListener(condition = "@retrievePipEnabledInformation.isPipEnabledForInstance")
	public void trackAccountVerified(NewUserAccountVerificationEvent newUserAccountVerificationEvent) {
		IUser user = newUserAccountVerificationEvent.getUser();
		/*
		 * Load the persisted User entity when the event carries another IUser implementation.
		 */
		User userEntity = user instanceof User existingUser ? existingUser : (User) userRepository.findByUuid(user.getUuid());
		// The user profile is sent before the event that refers to that user's UUID.
		pipClient.trackUser(PipUser.from(userEntity, configManager));
		pipClient.trackEvent(
				userEntity.getUuid(),
				AccountVerifiedPipEvent.from(),
				newUserAccountVerificationEvent.getPipSessionId(),
				newUserAccountVerificationEvent.getPipDeviceId()
		);
	}
}

/*
 * Reacts to the AuthAppUserResetted Spring event by resolving the affected user and passing it to
 * the reset-notification service. The event's user id is turned into a string and looked up as a
 * UUID. An unknown user is logged and then turned into an IllegalStateException instead of being
 * skipped.
 */
package com.dravanix.notification.domain.notification.infrastructure;

import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.NotifyAboutTFAvAAResetService;
import com.dravanix.service.user.IUserService;
import com.dravanix.tfa.domain.app.model.AuthAppUserResetted;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
@Log4j2
public class AuthAppUserResettedEventListener {

	private final IUserService userService;
	private final NotifyAboutTFAvAAResetService notifyAboutTFAvAAResetService;

	@EventListener
	public void sendTFAvAAResetForUserNotification(AuthAppUserResetted authAppUserResetted) {
		// String.valueOf converts the event's id into the string form that findUserByUuid expects.
		IUser user = userService.findUserByUuid(String.valueOf(authAppUserResetted.getForUser()));
		// The error is logged before the throw, so the failing id shows in the log wherever the
		// exception ends up.
		if (user == null) {
			log.error("Published AuthAppUserResetted for not existent User with id: [{}]", authAppUserResetted.getForUser());
			throw new IllegalStateException("Can't send notification for user with id: " + authAppUserResetted.getForUser() + " because it doesn't exist.");
		}
		notifyAboutTFAvAAResetService.notifyAboutTFAvAAReset(user);
	}
}

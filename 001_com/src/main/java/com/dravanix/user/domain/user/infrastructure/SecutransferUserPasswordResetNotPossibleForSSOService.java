/*
 * Listens for the event raised when a single-sign-on user asks for a password reset, and sends
 * that user a notification saying a reset is not possible. Because the listener runs
 * asynchronously, the user is reloaded by UUID on another thread. A missing user raises an
 * exception there instead of in the code that published the event.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.NotifyAboutNoPasswordResetPossibleForSSOService;
import com.dravanix.server.manager.user.UserManager;
import com.dravanix.user.domain.user.model.SecutransferUserResetPasswordSSONotPossible;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

@Log4j2
@RequiredArgsConstructor
public class SecutransferUserPasswordResetNotPossibleForSSOService {

	private final UserManager userManager;
	/**
	 * Not final, so the Lombok constructor leaves it out and Spring fills it afterwards through
	 * the setter.
	 */
	private NotifyAboutNoPasswordResetPossibleForSSOService notifyAboutNoPasswordResetPossibleForSSOService;

	@Autowired
	public void setNotifyAboutNoPasswordResetPossibleForSSOService(NotifyAboutNoPasswordResetPossibleForSSOService notifyAboutNoPasswordResetPossibleForSSOService) {
		this.notifyAboutNoPasswordResetPossibleForSSOService = notifyAboutNoPasswordResetPossibleForSSOService;
	}

	@Async
	@EventListener
	public void startChangePasswordProcessService(SecutransferUserResetPasswordSSONotPossible secutransferUserResetPasswordSSONotPossible) {
		IUser user = userManager.findUserByUuid(secutransferUserResetPasswordSSONotPossible.getSecutransferUserId().toString());
		// The user may have been removed between publishing and handling, so the lookup can fail.
		// The email from the event is used in the message.
		if (user == null) {
			throw new IllegalArgumentException("Password reset notification for SSO user '"
					+ secutransferUserResetPasswordSSONotPossible.getSecutransferUserEmail().getEmail() + "' could not be send, because user can not be found.");
		}
		notifyAboutNoPasswordResetPossibleForSSOService.notifyAboutNoPasswordResetPossibleForSSO(user);
	}

}

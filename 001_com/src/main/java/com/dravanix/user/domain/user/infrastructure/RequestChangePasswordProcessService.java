/*
 * Handles a SecutransferUserResetPasswordProcessStarted event. When password reset is enabled, it
 * looks up the user by UUID, creates a reset ticket and passes the ticket's UUID to the
 * notification service. A user who has never logged in and whose combined configuration requires
 * the initial password is skipped with only a log line. A disabled reset, a missing user or a null
 * ticket each throw IllegalArgumentException naming the email, and that exception reaches the
 * event publisher.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.NotifyAboutPasswordResetService;
import com.dravanix.server.manager.process.ProcessManagerImpl;
import com.dravanix.server.manager.user.UserManager;
import com.dravanix.user.domain.user.model.SecutransferUserResetPasswordProcessStarted;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.transaction.annotation.Transactional;

/**
 * Once the secutransfer user starts a change password process, this listener is responsible for actually activating the process.
 * This implementation invokes the ProcessManager to create the process ticket.
 * The actual notification will be sent out by the {@link NotifyAboutPasswordResetService}.
 */
@RequiredArgsConstructor
@Log4j2
public class RequestChangePasswordProcessService {
	private final UserManager userManager;
	private final ProcessManagerImpl processManager;
	private final IConfigManager configManager;
	/**
	 * Spring fills this field after construction from the property named here. Because the
	 * placeholder has no default, an unresolvable property stops the bean from being created.
	 */
	@Value("${dravanix.password.reset.enabled}")
	private boolean passwordResetEnabled;


	private NotifyAboutPasswordResetService notifyAboutPasswordResetService;


	@Autowired
	public void setNotifyAboutPasswordResetService(NotifyAboutPasswordResetService notifyAboutPasswordResetService) {
		this.notifyAboutPasswordResetService = notifyAboutPasswordResetService;
	}

	/**
	 * The listener runs in a transaction in the publisher's thread. Every IllegalArgumentException
	 * thrown here is a RuntimeException, so it rolls the transaction back.
	 */
	@Transactional
	@EventListener
	public void startChangePasswordProcessService(SecutransferUserResetPasswordProcessStarted secutransferUserResetPasswordProcessStarted) {
		// When reset is disabled the method throws rather than returning quietly, so the caller
		// sees the failure.
		if (passwordResetEnabled) {
			var user = userManager.findUserByUuid(secutransferUserResetPasswordProcessStarted.getSecutransferUserId().toString());
			if (user == null) {
				throw new IllegalArgumentException("Password reset not possible for '" + secutransferUserResetPasswordProcessStarted.getSecutransferUserEmail().getEmail() + "', because user can not be found.");
			}
			// This check comes before ticket creation, so a skipped user never gets a ticket.
			if (isLoginWithInitialPasswordRequired(user)) {
				// Do not send reset mail for initial password
				log.info("User '{}' tried to reset password before login with initial password", secutransferUserResetPasswordProcessStarted.getSecutransferUserEmail().getEmail());
				return;
			}
			// A null ticket is treated as a failure, and the notification is only sent with a real
			// ticket UUID.
			var ticket = processManager.createPasswordResetTicket(user);
			if (ticket == null) {
				throw new IllegalArgumentException("Password reset process ticket was empty for '" + secutransferUserResetPasswordProcessStarted.getSecutransferUserEmail().getEmail() + "'");
			}
			log.info("Requesting new password link for user '{}'", secutransferUserResetPasswordProcessStarted.getSecutransferUserEmail().getEmail());
			notifyAboutPasswordResetService.notifyAboutPasswordReset(user, ticket.getUuid());
		} else {
			throw new IllegalArgumentException("Password reset not possible for '" + secutransferUserResetPasswordProcessStarted.getSecutransferUserEmail().getEmail() + "', because reset passwords is globally disabled.");
		}
	}

	/**
	 * Any non-zero login date returns false without touching the configuration. For a user who has
	 * never logged in (date 0), group configurations are combined first. The method then returns
	 * true only if the stored value is Boolean.TRUE. A null value, or the String "true", gives
	 * false.
	 */
	private boolean isLoginWithInitialPasswordRequired(IUser user) {
		if (user.getCurrentLoginDate() != 0L) {
			return false;
		}
		// This is called before the read, so whatever it merges into the user is visible to
		// getValue on the next line.
		configManager.combineGroupConfigurations(user);
		return Boolean.TRUE.equals(user.getValue("dravanix.account.verification.initial.password"));
	}
}

/*
 * Invites a user by email to a dataroom, or to a folder within it. The flow resolves or registers
 * the user account, publishes an account-created event only for a user who has never logged in,
 * creates a sign-up process ticket for the dataroom, and then sends exactly one of three
 * onboarding notifications. The ticket must exist before the notification step because every
 * branch passes it on.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.NotifyAboutDataroomOnboardingService;
import com.dravanix.notification.domain.notification.application.NotifyAboutE2EEDataroomOnboardingService;
import com.dravanix.notification.domain.notification.application.NotifyAboutFolderOnboardingService;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.server.event.NewUserAccountCreatedFromDataroomEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.User;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class InvitePendingAssignedAccessRoleUser {
	private final ISecurityManager securityManager;
	private final IProcessManager processManager;
	private final IUserManager userManager;
	private final IServerEventPublisher serverEventPublisher;
	private final NotifyAboutFolderOnboardingService notifyAboutFolderOnboardingService;
	private final NotifyAboutDataroomOnboardingService notifyAboutDataroomOnboarding;
	private final NotifyAboutE2EEDataroomOnboardingService notifyAboute2eeDataroomOnboarding;

	/**
	 * Can either be used to invite users with a dataroom invitation, or folder invitation.
	 * In case a {@link FileSystemCompatibleName} is given, it will use the folder invitation logic, otherwise a regular dataroom invitation.
	 */
	public void invitePendingAssignedAccessRoleUser(
			SecutransferUserEmail userEmailToInvite,
			Dataroom dataroom,
			SecutransferUserId assignedBySecutransferUserId,
			AccessRoleName accessRoleName,
			Optional<FileSystemCompatibleName> potentiallyAtFolderName,
			HttpServletRequest request
	) throws Exception {
		// Session and device ids come from the request, or from a default, before any account work
		// so that the event can carry them.
		PipSessionId pipSessionId = PipSessionId.fromRequestOrDefault(request);
		PipDeviceId pipDeviceId = PipDeviceId.fromRequestOrDefault(request);

		// The result may be an existing account or a newly registered one; the event helper uses
		// the account's login state to tell the two apart.
		IUser user = securityManager.resolveOrRegisterUserForDataroomInvitationSignUp(
				userEmailToInvite.getEmail()
		);
		// The assigning user is looked up by its UUID string. Only the two dataroom notifications
		// use this object; the folder notification takes the raw id instead.
		IUser assignedByUser = userManager.findUserByUuid(assignedBySecutransferUserId.getId().toString());
		DataroomId dataroomId = dataroom.getId();
		// The cast requires the resolved user to be a User. The helper also accepts null and then
		// publishes nothing.
		fireNewUserAccountCreatedFromDataroom((User)user, dataroomId, pipSessionId, pipDeviceId);

		// The ticket binds the invited user's UUID to the dataroom id, and the same ticket goes
		// into whichever notification runs below.
		String processTicket = processManager.createDataroomInvitationSignUpProcessTicket(
				user.getUuid(),
				dataroomId.getId()
		);

		// The folder branch is checked first, so a folder invitation in an encrypted dataroom
		// still gets the folder notification rather than the E2EE one.
		if (potentiallyAtFolderName.isPresent()) {
			notifyAboutFolderOnboardingService.notifyAboutFolderOnboarding(
					assignedBySecutransferUserId.getId(),
					UUID.fromString(user.getUuid()),
					potentiallyAtFolderName.get().getName(),
					accessRoleName.toString(),
					processTicket
			);
		} else if (dataroom.isEncrypted()) {
			notifyAboute2eeDataroomOnboarding.notifyAboutE2EEDataroomOnboarding(
					dataroom.getName().getName(),
					user,
					assignedByUser,
					accessRoleName.toString(),
					processTicket
			);
		} else {
			notifyAboutDataroomOnboarding.notifyAboutDataroomOnboarding(
					dataroom.getName().getName(),
					user,
					assignedByUser,
					accessRoleName.toString(),
					processTicket
			);
		}
	}

	/**
	 * Publishes only for a non-null user who has not logged in yet. For example, re-inviting
	 * someone who has already logged in sends the notification but no account-created event.
	 */
	private void fireNewUserAccountCreatedFromDataroom(
			User user,
			DataroomId dataroomId,
			PipSessionId pipSessionId,
			PipDeviceId pipDeviceId
	) {
		boolean newUserAccountCreatedFromDataroom = user != null && user.hasNotLoggedInYet();
		if (newUserAccountCreatedFromDataroom) {
			var event = NewUserAccountCreatedFromDataroomEvent.from(
					user,
					dataroomId,
					pipSessionId,
					pipDeviceId
			);
			serverEventPublisher.publishEvent(event);
		}
	}
}

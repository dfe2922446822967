/*
 * Turns four kinds of access-role assignment events into notification calls. Each handler takes
 * plain values out of its event and hands them to one of four services: the value object's name
 * string and the role's name(). The handlers are marked @Async, so Spring may run them off the
 * publishing thread. The admin-assignment handler sends only when the event's flag asks for it.
 * The E2EE handler picks one of two services based on the recipient's SecuPass flag.
 */
package com.dravanix.notification.domain.notification.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AdditionalForDataroomAccessRoleAssigned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AdditionalForDataroomAccessRoleAssignedByAdmin;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AdditionalForE2eeDataroomAccessRoleAssigned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AdditionalForFolderAccessRoleAssigned;
import com.dravanix.notification.domain.notification.application.NotifyAboutDataroomAccessReceivedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService;
import com.dravanix.notification.domain.notification.application.NotifyAboutE2eeDataroomAccessReceivedForUserWithoutSecupassService;
import com.dravanix.notification.domain.notification.application.NotifyAboutFolderAccessReceivedService;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

@RequiredArgsConstructor
public class NotifyUserAddedToDataroomHandler {

	/**
	 * There is one service per kind of message. The two E2EE services are alternatives, and
	 * exactly one runs per E2EE event.
	 */
	private final NotifyAboutDataroomAccessReceivedService notifyAboutDataroomAccessReceivedService;
	private final NotifyAboutFolderAccessReceivedService notifyAboutFolderAccessReceivedService;
	private final NotifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService notifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService;
	private final NotifyAboutE2eeDataroomAccessReceivedForUserWithoutSecupassService notifyAboutE2eeDataroomAccessReceivedForUserWithoutSecupassService;

	/**
	 * The same service is used for ordinary and admin-made dataroom assignments. Only the admin
	 * path has a send flag.
	 */
	@Async
	@EventListener(AdditionalForDataroomAccessRoleAssigned.class)
	public void notifyUserGrantedAccessToDataroom(AdditionalForDataroomAccessRoleAssigned additionalForDataroomAccessRoleAssigned) {
		// The arguments go in this order: assigner id, recipient id, dataroom name string,
		// dataroom id, role name string. The admin handler passes the same order.
		notifyAboutDataroomAccessReceivedService.notifyAboutDataroomAccessReceived(
				additionalForDataroomAccessRoleAssigned.getAssignedBySecutransferUserId(),
				additionalForDataroomAccessRoleAssigned.getToSecutransferUserId(),
				additionalForDataroomAccessRoleAssigned.getInDataroomName().getName(),
				additionalForDataroomAccessRoleAssigned.getInDataroomId(),
				additionalForDataroomAccessRoleAssigned.getAccessRoleName().name());
	}

	@Async
	@EventListener(AdditionalForDataroomAccessRoleAssignedByAdmin.class)
	public void notifyUserGrantedAccessToDataroomByAdmin(AdditionalForDataroomAccessRoleAssignedByAdmin additionalForDataroomAccessRoleAssignedByAdmin) {
		// When the admin chose not to notify, the event is dropped with no call and no error.
		if (additionalForDataroomAccessRoleAssignedByAdmin.isSendNotification()) {
			notifyAboutDataroomAccessReceivedService.notifyAboutDataroomAccessReceived(
					additionalForDataroomAccessRoleAssignedByAdmin.getAssignedBySecutransferUserId(),
					additionalForDataroomAccessRoleAssignedByAdmin.getToSecutransferUserId(),
					additionalForDataroomAccessRoleAssignedByAdmin.getInDataroomName().getName(),
					additionalForDataroomAccessRoleAssignedByAdmin.getInDataroomId(),
					additionalForDataroomAccessRoleAssignedByAdmin.getAccessRoleName().name());
		}
	}

	@Async
	@EventListener(AdditionalForE2eeDataroomAccessRoleAssigned.class)
	public void notifyUserGrantedAccessToE2eeDataroom(AdditionalForE2eeDataroomAccessRoleAssigned additionalForE2eeDataroomAccessRoleAssigned) {
		// When the SecuPass flag is set, the with-SecuPass service runs. The return stops the
		// without-SecuPass call below from also running, so the recipient gets one mail and not
		// two.
		if (additionalForE2eeDataroomAccessRoleAssigned.isSecuPassV3ForAssignedAccessRole()) {
			notifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService.notify(
					additionalForE2eeDataroomAccessRoleAssigned.getAssignedBySecutransferUserId(),
					additionalForE2eeDataroomAccessRoleAssigned.getToSecutransferUserId(),
					additionalForE2eeDataroomAccessRoleAssigned.getInDataroomName().getName(),
					additionalForE2eeDataroomAccessRoleAssigned.getInDataroomId(),
					additionalForE2eeDataroomAccessRoleAssigned.getAccessRoleName().name());
			return;
		}
		// This is reached only when the flag is false. It takes the same five arguments in the
		// same order as the branch above.
		notifyAboutE2eeDataroomAccessReceivedForUserWithoutSecupassService.notify(
				additionalForE2eeDataroomAccessRoleAssigned.getAssignedBySecutransferUserId(),
				additionalForE2eeDataroomAccessRoleAssigned.getToSecutransferUserId(),
				additionalForE2eeDataroomAccessRoleAssigned.getInDataroomName().getName(),
				additionalForE2eeDataroomAccessRoleAssigned.getInDataroomId(),
				additionalForE2eeDataroomAccessRoleAssigned.getAccessRoleName().name());
	}

	@Async
	@EventListener(AdditionalForFolderAccessRoleAssigned.class)
	public void notifyUserGrantedAccessToFolder(AdditionalForFolderAccessRoleAssigned additionalForFolderAccessRoleAssigned) {
		// Folder assignments pass no assigner id, only the recipient, the folder name, the
		// dataroom id and the role name.
		notifyAboutFolderAccessReceivedService.notifyAboutFolderAccessReceived(
				additionalForFolderAccessRoleAssigned.getToSecutransferUserId(),
				additionalForFolderAccessRoleAssigned.getForFolderName().getName(),
				additionalForFolderAccessRoleAssigned.getInDataroomId(),
				additionalForFolderAccessRoleAssigned.getAccessRoleName().name());
	}
}

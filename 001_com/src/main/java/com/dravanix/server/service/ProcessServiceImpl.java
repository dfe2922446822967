/*
 * Gives anonymous callers access to process tickets: creating sign-up tickets tied to delivery
 * recipients or share memberships, deleting tickets, finishing a user's tickets by type, and
 * stepping through a process. Each call goes to the process manager. Methods that act on a
 * specific recipient, share membership, ticket or user add a checkParam expression naming a
 * permission-checker bean, so the anonymous role alone does not let them through. The lookups and
 * step navigation by process UUID require only the anonymous role.
 */
package com.dravanix.server.service;

import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.service.IProcessService;
import com.dravanix.util.Assert;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("processService")
public class ProcessServiceImpl implements IProcessService {

	private IProcessManager processManager;

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS') and checkParam('deliveryRecipientAutomaticallyGeneratedPermissionChecker')")
	public String createDownloadSignUpAndSecuPassActivationProcessTicket(String deliveryRecipientUuid) {
		return this.processManager.createDownloadSignUpAndSecuPassActivationProcessTicket(deliveryRecipientUuid);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS') and checkParam('deliveryRecipientAutomaticallyGeneratedPermissionChecker')")
	public String createDownloadSignUpProcessTicket(String deliveryRecipientUuid) {
		return this.processManager.createDownloadSignUpProcessTicket(deliveryRecipientUuid);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS') and checkParam('shareMemberAutomaticallyGeneratedChecker')")
	public String createShareSignUpProcessTicket(String shareMembershipUuid) {
		return this.processManager.createShareSignUpProcessTicket(shareMembershipUuid);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS') and checkParam('processTicketPermissionChecker')")
	public void deleteProcessTicket(String processTicketUUID) {
		// @PreAuthorize runs before the method body, so the ticket permission check has already
		// passed by the time a null or empty UUID is rejected here. The rejection happens before
		// the manager is reached.
		Assert.notNullOrEmpty(processTicketUUID, "Process ticket must not be null or empty!");
		this.processManager.deleteProcessTicket(processTicketUUID);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public String getLastStep(String processUUID) {
		return this.processManager.getLastStep(processUUID);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean isProcessExpired(String processUUID) {
		return this.processManager.isProcessExpired(processUUID);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean isPasswordResetProcess(String processUUID) {
		return this.processManager.isPasswordResetProcess(processUUID);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public String nextProcessStep(String processUUID, String currentStepURL) {
		return this.processManager.nextProcessStep(processUUID, currentStepURL);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public String getProcessAttribute(String processUUID, String key) {
		return this.processManager.getProcessAttribute(processUUID, key);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS') and checkParam('accessUserPermissionChecker')")
	public void finishProcessTicketsOfTypeForUser(String userUUID, String processTicketType) {
		this.processManager.finishProcessTicketsOfTypeForUser(userUUID, processTicketType);
	}

	/**
	 * Denied through the proxy; autowiring sets the manager on the bean directly.
	 */
	@PreAuthorize("denyAll")
	@Autowired
	public void setProcessManager(IProcessManager processManager) {
		this.processManager = processManager;
	}
}

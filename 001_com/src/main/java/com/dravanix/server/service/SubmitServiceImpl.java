/*
 * Lets an anonymous caller find a submit box by name, check whether it is usable and create an
 * upload ticket for it, all through the submit manager. A found box is handed back only after its
 * recipient is confirmed to hold the submit box owner role. Results are mapped to DTOs with the
 * inherited assembler.
 */
package com.dravanix.server.service;

import com.dravanix.dto.SubmitBoxDTO;
import com.dravanix.dto.UploadTicketDTO;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.manager.submit.ISubmitManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.SubmitBox;
import com.dravanix.service.ISubmitService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("submitService")
public class SubmitServiceImpl extends BaseService implements ISubmitService {

	private ISubmitManager submitManager;
	private IUserManager userManager;


	/**
	 * Called only from inside this class, so no Spring security proxy intercepts it and the
	 * denyAll expression does not guard these calls.
	 */
	@PreAuthorize("denyAll")
	private ISubmitBox checkSubmitBoxAccess(ISubmitBox dto) {
		// Null is returned both for a missing box and for a recipient without the owner role, so
		// callers cannot tell the two apart.
		ISubmitBox resultDto = null;

		if (dto != null) {
			String uuidOwner = dto.getRecipientUuid();
			IUser owner = userManager.findUserByUuid(uuidOwner);
			if (owner.isMemberOfRole("ROLE_SUBMITBOX_OWNER")) {
				resultDto = (SubmitBoxDTO) dtoAssembler.map(dto, SubmitBoxDTO.class);
			}
		}

		return resultDto;
	}


	@Override
	@Transactional
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public IUploadTicket createSubmitTicket(String submitBoxUuid, String email, String ticketSubject, String ticketMessage, boolean createUser,
	        boolean sendNotify) {
		IUploadTicket ticket = submitManager.createSubmitTicket(submitBoxUuid, email, ticketSubject, ticketMessage, createUser,
		        sendNotify);
		// map
		return (IUploadTicket) dtoAssembler.map(ticket, UploadTicketDTO.class);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public ISubmitBox findSubmitBoxAndCheckRoleByName(String name) {
		ISubmitBox resultDto = submitManager.findSubmitBoxAndCheckRoleByName(name);
		return checkSubmitBoxAccess(resultDto);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public Collection<String> checkSubmitBoxIsUsable(ISubmitBox submitBoxDto) {
		// map
		SubmitBox submitBox = dtoAssembler.map(submitBoxDto, SubmitBox.class);

		// The check runs on the mapped entity, and its message collection is returned unchanged.
		Collection<String> messages = submitManager.checkSubmitBoxIsUsable(submitBox);

		return messages;
	}


	@Autowired
	@PreAuthorize("denyAll")
	public void setSubmitManager(@Qualifier("submitManager") ISubmitManager submitManager) {
		this.submitManager = submitManager;
	}


	@Autowired
	@PreAuthorize("denyAll")
	public void setUserManager(@Qualifier("userManager") IUserManager userManager) {
		this.userManager = userManager;
	}

}

/*
 * Grants access only to the submitter of a submit share: a node uuid is taken from the argument,
 * its share is looked up, and the submitter uuid stored for that share is compared with the
 * logged-in user's uuid, ignoring case.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.dto.rest.wrapper.MailRESTWrapper;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.ISubmitShare;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.node.ISubmitShareRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks if the user is authorized for a certain given node
 * @param arg
 *            the parent uuid
 *            
 */
@Component("accessSubmitSharePermissionChecker")
public class AccessSubmitSharePermissionChecker extends BasePermissionChecker {

	protected ISubmitShareRepository submitShareRepository;

	@Autowired
	public void setSubmitShareRepository(ISubmitShareRepository submitShareRepository) {
		this.submitShareRepository = submitShareRepository;
	}

	@Override
	public boolean check(IUser loggedInUser, Object arg) {
		boolean result = false;
		String nodeUuid = null;

		// hacking because MailRESTWrapper not derives from UUIDAware
		if (arg instanceof MailRESTWrapper wrapper) {
            // For a MailRESTWrapper the uuid comes from its wrapped mail, which must be a String
            // or IUUIDAware, otherwise verifyObject throws IllegalArgumentException.
            nodeUuid = extractUuidFromArgument(wrapper.getMail(), IUUIDAware.class);
		} else {
			nodeUuid = extractUuidFromArgument(arg, INode.class);
		}

		IShare share = shareRepository.findByNodeUuid(nodeUuid);
		// No share, or any other share type, leaves the result false.
		if (share instanceof ISubmitShare) {
			final String submitterUuid = submitShareRepository.findSubmitterUuidBySubmitShare((ISubmitShare)share);
			result = loggedInUser.getUuid().equalsIgnoreCase(submitterUuid);
		}

		return result;
	}


	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return IUUIDAware.class;
	}

}

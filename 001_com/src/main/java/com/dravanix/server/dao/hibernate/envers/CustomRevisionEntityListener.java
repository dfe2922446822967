/*
 * Envers revision listener that stamps each new revision with the logged-in user's address, or the
 * literal "N/A" when AuthenticationHelper returns no user.
 */
package com.dravanix.server.dao.hibernate.envers;

import com.dravanix.model.IUser;
import com.dravanix.server.security.AuthenticationHelper;

import org.hibernate.envers.RevisionListener;

public class CustomRevisionEntityListener implements RevisionListener {

	@Override
	public void newRevision(Object revisionEntity) {
		CustomRevisionEntity entity = (CustomRevisionEntity) revisionEntity;
		IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
		entity.setAddress(loggedInUser != null ? loggedInUser.getAddress() : "N/A");
	}
}

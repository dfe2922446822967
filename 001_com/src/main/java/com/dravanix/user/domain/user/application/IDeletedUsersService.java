package com.dravanix.user.domain.user.application;

import com.dravanix.user.domain.user.model.DeletedUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Collection;
import java.util.List;

/**
 * Looks up what is still known of deleted users.
 */
public interface IDeletedUsersService {

	/**
	 * Ids of users that were not deleted, or of which nothing is kept, are left out.
	 */
	List<DeletedUser> getDeletedUsersDetails(Collection<SecutransferUserId> secutransferUserIds);
}

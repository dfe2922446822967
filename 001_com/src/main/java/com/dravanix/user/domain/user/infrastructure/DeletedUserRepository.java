package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.user.domain.user.model.DeletedUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Collection;
import java.util.List;

/**
 * Reads what the audit history keeps of deleted users.
 */
public interface DeletedUserRepository {

	/**
	 * Ids without a deletion record are left out.
	 */
	List<DeletedUser> findAllBy(Collection<SecutransferUserId> secutransferUserIds);
}

/*
 * Guards the empty case and otherwise passes the ids unchanged to DeletedUserRepository, which
 * reads them from the audit history.
 */
package com.dravanix.user.domain.user.application;

import com.dravanix.user.domain.user.infrastructure.DeletedUserRepository;
import com.dravanix.user.domain.user.model.DeletedUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DeletedUsersService implements IDeletedUsersService {

	private final DeletedUserRepository deletedUserRepository;

	/**
	 * An empty id collection gives an empty list without a database query.
	 */
	@Override
	public List<DeletedUser> getDeletedUsersDetails(final Collection<SecutransferUserId> secutransferUserIds) {
		// A null collection fails here with NullPointerException.
		if (secutransferUserIds.isEmpty()) {
			return List.of();
		}
		// Duplicate ids are removed by the repository, not here.
		return deletedUserRepository.findAllBy(secutransferUserIds);
	}
}

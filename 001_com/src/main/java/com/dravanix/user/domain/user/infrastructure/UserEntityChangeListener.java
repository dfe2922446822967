/*
 * A JPA entity listener that turns the physical removal of a user row into a deleted-user domain
 * event. The entity is mapped to the domain model and its fields are copied into the event,
 * because the row cannot be reloaded once deleted.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.server.model.User;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserDeleted;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import jakarta.persistence.PostRemove;

import org.springframework.context.annotation.Lazy;

public class UserEntityChangeListener {

	private final SecutransferUsers secutransferUsers;
	private final SecutransferUserDatabaseRepository.DomainModelMapper domainModelMapper = new SecutransferUserDatabaseRepository.DomainModelMapper();

	public UserEntityChangeListener(@Lazy final SecutransferUsers secutransferUsers) {
		this.secutransferUsers = secutransferUsers;
	}

	/**
	 * Runs after the delete. Mapping throws if the stored email, name or UUID is invalid, which
	 * can interrupt the removal flow.
	 */
	@PostRemove
	void handleUserDeleted(final User user) {
		final SecutransferUser secutransferUser = domainModelMapper.map(user);
		secutransferUsers.trigger(SecutransferUserDeleted.now(secutransferUser.getId(),
				secutransferUser.getEmail(),
				secutransferUser.getFullName(),
				secutransferUser.getState(),
				secutransferUser.getAccountType()));
	}
}

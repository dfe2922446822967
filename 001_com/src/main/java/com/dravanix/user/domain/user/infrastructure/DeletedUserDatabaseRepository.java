/*
 * Runs one native query against USER_AUD for the distinct ids. It maps each returned pair of UUID
 * text and address to a DeletedUser.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.user.domain.user.model.DeletedUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import jakarta.persistence.EntityManager;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.intellij.lang.annotations.Language;

/**
 * Deleted users are found in the audit table of USER: the row written on deletion has REVTYPE 2
 * and keeps the last address of the user.
 */
@RequiredArgsConstructor
public class DeletedUserDatabaseRepository implements DeletedUserRepository {

	@Language("MYSQL")
	static final String DELETED_USERS_QUERY = """
			SELECT deletedUser.UUID, deletedUser.ADDRESS
			FROM USER_AUD deletedUser
			WHERE deletedUser.REVTYPE = 2 AND deletedUser.UUID IN (:userUuids)
			""";

	private final EntityManager entityManager;

	@Override
	public List<DeletedUser> findAllBy(final Collection<SecutransferUserId> secutransferUserIds) {
		// Equal ids collapse to one string in the IN list; if nothing is left, the check below
		// skips the query.
		final List<String> userUuids = secutransferUserIds.stream()
				.map(SecutransferUserId::getId)
				.map(UUID::toString)
				.distinct()
				.toList();
		if (userUuids.isEmpty()) {
			return List.of();
		}

		@SuppressWarnings("unchecked")
		final List<Object[]> rows = entityManager.createNativeQuery(DELETED_USERS_QUERY)
				.setParameter("userUuids", userUuids)
				.getResultList();

		// The columns follow the SELECT order, so row[0] is the UUID text and row[1] the address;
		// a UUID with two REVTYPE 2 rows would give two DeletedUser entries.
		return rows.stream()
				.map(row -> new DeletedUser(SecutransferUserId.from(UUID.fromString((String) row[0])), (String) row[1]))
				.toList();
	}
}

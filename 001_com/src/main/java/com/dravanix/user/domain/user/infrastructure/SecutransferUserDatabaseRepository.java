/*
 * Acts as the database-backed store for transfer users and as the source of licensed actions.
 * Reads go through either the security manager (logged-in user, email lookups that may fall back
 * to LDAP) or the user repository, and every loaded IUser is turned into the domain model by the
 * shared DomainModelMapper. Writes arrive as events through trigger, which picks a handler by the
 * event's runtime type to build the resulting user and only then publishes the event.
 */
package com.dravanix.user.domain.user.infrastructure;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActions;
import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActionsForUser;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.persistence.ticket.IProcessTicketRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.user.domain.user.model.LicensedActionsForNonExistingUser;
import com.dravanix.user.domain.user.model.LicensedActionsForSecuRoomsUser;
import com.dravanix.user.domain.user.model.SecuTransferUserRegisteredDueToSavedByAdmin;
import com.dravanix.user.domain.user.model.SecuTransferUserSignedUp;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserAccountType;
import com.dravanix.user.domain.user.model.SecutransferUserDeleted;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserEvent;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUserPasswordChanged;
import com.dravanix.user.domain.user.model.SecutransferUserResetPasswordProcessStarted;
import com.dravanix.user.domain.user.model.SecutransferUserResetPasswordSSONotPossible;
import com.dravanix.user.domain.user.model.SecutransferUserState;
import com.dravanix.user.domain.user.model.SecutransferUsers;
import com.dravanix.util.SecurityUtil;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * The package-level constructor takes all five collaborators in field order, so callers outside
 * this package cannot build one directly.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class SecutransferUserDatabaseRepository implements SecutransferUsers, LicensedActions {

	private final ISecurityManager securityManager;

	private final IUserRepository userRepository;

	private final IProcessTicketRepository processTicketRepository;

	private final DomainEventPublisher domainEventPublisher;

	private final DomainModelMapper domainModelMapper;

	/**
	 * A null from the security manager, meaning no one is logged in, becomes an empty Optional,
	 * not an error.
	 */
	public Optional<SecutransferUser> findCurrentlyAuthenticated() {
		return Optional.ofNullable(securityManager.findLoggedInUser()).map(domainModelMapper::map);
	}

	/**
	 * Emails that resolve to nothing are dropped silently, so the list can be shorter than the
	 * input. Two emails that resolve to the same account give that user twice.
	 */
	public List<SecutransferUser> findAllByEmail(final Set<SecutransferUserEmail> secutransferUserEmails) {
		return secutransferUserEmails.stream()
				.map(SecutransferUserEmail::getEmail)
				.map(email -> {
					// A missing recipient is treated like a null result, so one unknown address
					// does not fail the whole lookup.
					try {
						return Optional.ofNullable(securityManager.resolveUserFromDatabaseOrLdap(email));
					} catch (final RecipientNotFoundException e) {
						return Optional.empty();
					}
				})
				.flatMap(Optional::stream)
				.map(IUser.class::cast)
				.map(domainModelMapper::map)
				.toList();
	}

	public Set<SecutransferUser> findAllById(final Set<SecutransferUserId> secutransferUserIds) {
		// The repository matches on the textual UUID, so each id is turned into its string form
		// before the query.
		final Set<String> ids = secutransferUserIds.stream().map(SecutransferUserId::getId).map(String::valueOf).collect(Collectors.toSet());
		// Ids with no stored user are simply absent from the result. An empty input set gives
		// whatever the repository returns for an empty IN list.
		return userRepository.findAllByUuidIn(ids)
				.stream()
				.map(domainModelMapper::map)
				.collect(Collectors.toSet());
	}

	@Override
	public Optional<SecutransferUser> findBy(final SecutransferUserId secutransferUserId) {
		return Optional.ofNullable(userRepository.findByUuid(secutransferUserId.getId().toString())).map(domainModelMapper::map);
	}

	public Optional<SecutransferUser> findBy(final SecutransferUserEmail secutransferUserEmail) {
		return Optional.ofNullable(userRepository.findByAddress(secutransferUserEmail.getEmail())).map(domainModelMapper::map);
	}

	/**
	 * The process ticket must exist and carry a parseable user UUID. If the user it points to is
	 * missing, an IllegalStateException is thrown, so this never returns an empty Optional.
	 */
	public Optional<SecutransferUser> findBy(final String processTicketId) {
		return Optional.ofNullable(
						findBy(SecutransferUserId.from(processTicketRepository.findByUuid(processTicketId).getUserUuid()).get()).orElseThrow(
								() -> new IllegalStateException("user of processticket does not exist")));
	}

	public String findUserPasswordPolicyRegex() {
		return securityManager.getPasswordRegex();
	}

	public boolean isSysAdmin(final SecutransferUserId secutransferUserId) {
		// The stored user is looked up by UUID string and passed straight to the admin check.
		return SecurityUtil.isAdmin(userRepository.findByUuid(secutransferUserId.getId().toString()));
	}

	@Override
	public LicensedActionsForUser findLicensedActionsForUser(final SecutransferUserId secutransferUserId) {
		// A stored user gets licensed actions derived from its record. An unknown id still gets an
		// answer, built only from the id, so callers never receive null.
		final IUser user = userRepository.findByUuid(secutransferUserId.getId().toString());

		return user != null ? LicensedActionsForSecuRoomsUser.from(user)
				: LicensedActionsForNonExistingUser.from(secutransferUserId);
	}

	@Override
	public SecutransferUser trigger(final SecutransferUserEvent secutransferUserEvent) {
		final SecutransferUser user = Match(secutransferUserEvent).of(
				Case($(instanceOf(SecutransferUserDeleted.class)), this::handle),
				Case($(instanceOf(SecuTransferUserSignedUp.class)), this::handle),
				Case($(instanceOf(SecuTransferUserRegisteredDueToSavedByAdmin.class)), this::handle),
				Case($(instanceOf(SecutransferUserResetPasswordProcessStarted.class)), this::handle),
				Case($(instanceOf(SecutransferUserPasswordChanged.class)), this::handle),
				Case($(instanceOf(SecutransferUserResetPasswordSSONotPossible.class)), this::handle));

		// Publishing comes after the handler, so a handler that throws, such as a sign-up whose
		// user is not yet stored, stops the event from reaching listeners.
		domainEventPublisher.publish(secutransferUserEvent);
		return user;
	}

	/**
	 * The password and reset events build the user only from data carried in the event, without
	 * reading the database.
	 */
	private SecutransferUser handle(final SecutransferUserResetPasswordSSONotPossible secutransferUserResetPasswordSSONotPossible) {
		return SecutransferUser.from(
				secutransferUserResetPasswordSSONotPossible.secutransferUserId(),
				secutransferUserResetPasswordSSONotPossible.getSecutransferUserEmail(),
				secutransferUserResetPasswordSSONotPossible.getSecutransferUserFullName());
	}

	private SecutransferUser handle(final SecutransferUserPasswordChanged secutransferUserPasswordChanged) {
		return SecutransferUser.from(
				secutransferUserPasswordChanged.secutransferUserId(),
				secutransferUserPasswordChanged.getSecutransferUserEmail(),
				secutransferUserPasswordChanged.getSecutransferUserFullName());
	}

	private SecutransferUser handle(final SecutransferUserResetPasswordProcessStarted secutransferUserResetPasswordProcessStarted) {
		return SecutransferUser.from(
				secutransferUserResetPasswordProcessStarted.secutransferUserId(),
				secutransferUserResetPasswordProcessStarted.getSecutransferUserEmail(),
				secutransferUserResetPasswordProcessStarted.getSecutransferUserFullName());
	}

	/**
	 * A deleted user can no longer be loaded, so state and account type are also copied from the
	 * event.
	 */
	private SecutransferUser handle(final SecutransferUserDeleted secutransferUserDeleted) {
		return SecutransferUser.from(
				secutransferUserDeleted.secutransferUserId(),
				secutransferUserDeleted.getSecutransferUserEmail(),
				secutransferUserDeleted.getSecutransferUserFullName(),
				secutransferUserDeleted.getSecutransferUserState(),
				secutransferUserDeleted.getSecutransferUserAccountType());
	}

	/**
	 * Sign-up events expect the user to already be persisted. A missing row is treated as an
	 * inconsistent state and not as a new user.
	 */
	private SecutransferUser handle(final SecuTransferUserSignedUp secuTransferUserSignedUp) {
		final IUser user = Optional.ofNullable(userRepository.findByUuid(secuTransferUserSignedUp.getSecutransferUserId().toString()))
				.orElseThrow(() -> new IllegalStateException("Could not retrieve user with uuid %s that was just signing up!"
						.formatted(secuTransferUserSignedUp.getSecutransferUserId())));
		return domainModelMapper.map(user);
	}

	/**
	 * Same lookup as sign-up, but for accounts an admin saved. The parameter name and message
	 * reuse the sign-up wording.
	 */
	private SecutransferUser handle(final SecuTransferUserRegisteredDueToSavedByAdmin secuTransferUserSignedUp) {
		final IUser user = Optional.ofNullable(userRepository.findByUuid(secuTransferUserSignedUp.getSecutransferUserId().toString()))
				.orElseThrow(() -> new IllegalStateException("Could not retrieve user with uuid %s that was just signing up!"
						.formatted(secuTransferUserSignedUp.getSecutransferUserId())));
		return domainModelMapper.map(user);
	}

	@NoArgsConstructor(access = AccessLevel.PACKAGE)
	static class DomainModelMapper {

		/**
		 * The stored UUID must parse, or UUID.fromString throws. Email and name are validated, and
		 * a failure becomes an IllegalArgumentException listing the reasons. For example, two name
		 * errors "a" and "b" are joined as "a, b". The account type comes from the SAML and LDAP
		 * flags together.
		 */
		public SecutransferUser map(final IUser user) {
			return SecutransferUser.from(
					SecutransferUserId.from(UUID.fromString(user.getUuid())),
					SecutransferUserEmail.from(user.getEmail())
							.getOrElseThrow(errors -> new IllegalArgumentException(
									"Could not map email to user domain model, reason(s): %s".formatted(errors.toString()))),
					SecutransferUserFullName.from(user.getFirstName(), user.getLastName())
							.getOrElseThrow(errors -> new IllegalArgumentException(
									"Could not map full name to user domain model, reason(s): %s"
											.formatted(errors.stream()
													.map(ArgumentRelatedValidationErrors::toString)
													.reduce((s, s2) -> "%s, %s".formatted(s, s2))))),
					SecutransferUserState.getState(user.getState()),
					SecutransferUserAccountType.from(user.isSamlUser(), user.isLdapUser()));
		}

	}

}

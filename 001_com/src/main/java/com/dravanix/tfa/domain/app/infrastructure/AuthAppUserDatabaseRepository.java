/*
 * Stores and reads the authenticator app state of a user. findBy joins the user record with the
 * optional JPA entity. The three write methods each change that entity inside their own
 * transaction. startRegistration and completeRegistration save first and then build the result
 * again through findBy, so the caller sees the saved secret and flag. completeRegistration needs
 * an earlier startRegistration for the same user, and reset deletes the row.
 */
package com.dravanix.tfa.domain.app.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.util.TfaUtil;
import com.dravanix.tfa.domain.app.model.AuthAppUser;
import com.dravanix.tfa.domain.app.model.AuthAppUsers;
import com.dravanix.tfa.domain.app.model.TotpSecret;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

/**
 * Combines the user, whose groups decide whether an authenticator app is required, with the
 * user's row in TFAAUTHAPPUSER.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class AuthAppUserDatabaseRepository implements AuthAppUsers {

    private final IUserRepository userRepository;
    private final IConfigManager configManager;
    private final AuthAppUserEntityRepository authAppUserEntityRepository;

    @Override
    @Transactional(readOnly = true)
    public Optional<AuthAppUser> findBy(final SecutransferUserId userId) {
        // findByUuid takes the id as text, so the UUID is turned into its string form; a null
        // result means no such user and gives an empty Optional.
        final User user = (User) userRepository.findByUuid(userId.getId().toString());
        if (user == null) {
            return Optional.empty();
        }
        final Optional<AuthAppUserDatabaseEntity> entity = authAppUserEntityRepository.findByUserId(userId.getId());
        // Without an entity row the user is still returned, with a null secret and registered
        // false; configuredToUseAuthApp is computed by TfaUtil from the user and the
        // configuration, whatever the row says.
        return Optional.of(AuthAppUser.from(
                userId,
                user.getEmail(),
                TfaUtil.isTfaAuthAppActivatedForLoggedinUser(user, configManager),
                entity.map(AuthAppUserDatabaseEntity::getSecret).map(TotpSecret::from).orElse(null),
                entity.map(AuthAppUserDatabaseEntity::isRegistered).orElse(false)));
    }

    /**
     * A secret kept from an earlier, unconfirmed registration is replaced.
     */
    @Override
    @Transactional
    public AuthAppUser startRegistration(final SecutransferUserId userId, final TotpSecret secret) {
        // The setters below run for a found row and for a new one alike, so an already registered
        // row also loses its registered flag and must be confirmed again.
        final AuthAppUserDatabaseEntity entity = authAppUserEntityRepository.findByUserId(userId.getId())
                .orElseGet(() -> new AuthAppUserDatabaseEntity(userId.getId(), secret.getBase32()));
        entity.setSecret(secret.getBase32());
        entity.setRegistered(false);
        authAppUserEntityRepository.save(entity);
        // Reading again through findBy adds the user's e-mail and the configured flag; if the user
        // record is missing this throws IllegalStateException and the transaction is rolled back.
        return findRegisteringUser(userId);
    }

    @Override
    @Transactional
    public AuthAppUser completeRegistration(final SecutransferUserId userId) {
        // Without a row, because startRegistration never ran or reset removed it, this throws; the
        // stored secret is left as it is.
        final AuthAppUserDatabaseEntity entity = authAppUserEntityRepository.findByUserId(userId.getId())
                .orElseThrow(() -> new IllegalStateException("User %s has not started a registration".formatted(userId.getId())));
        entity.setRegistered(true);
        authAppUserEntityRepository.save(entity);
        return findRegisteringUser(userId);
    }

    @Override
    @Transactional
    public boolean reset(final SecutransferUserId userId) {
        final Optional<AuthAppUserDatabaseEntity> entity = authAppUserEntityRepository.findByUserId(userId.getId());
        entity.ifPresent(authAppUserEntityRepository::delete);
        // The Optional read before the delete still tells whether there was a row, so false means
        // nothing was removed.
        return entity.isPresent();
    }

    private AuthAppUser findRegisteringUser(final SecutransferUserId userId) {
        return findBy(userId).orElseThrow(() -> new IllegalStateException("User %s does not exist".formatted(userId.getId())));
    }
}

/*
 * Stores a user's combined secure-pass state in two places. The older key pair lives on the user
 * record through the security manager, and the newer encrypted key material lives in a
 * SecuPassDatabaseEntity. trigger dispatches each event by its concrete type to a handler that
 * runs in its own TransactionTemplate transaction, then publishes the event. Each handler touches
 * the security manager before the entity repository. findByUserId reads both sources through
 * DomainModelMapper without a transaction.
 */
package com.dravanix.e2ee.domain.secupass.infrastructure;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeys;
import com.dravanix.e2ee.domain.secupass.model.EncryptedPrivateKey;
import com.dravanix.e2ee.domain.secupass.model.SecuPassRegistered;
import com.dravanix.e2ee.domain.secupass.model.SecuPassX;
import com.dravanix.e2ee.domain.secupass.model.SecuPassXEvent;
import com.dravanix.e2ee.domain.secupass.model.SecuPassXRegistered;
import com.dravanix.e2ee.domain.secupass.model.SecuPassXReset;
import com.dravanix.e2ee.domain.secupass.model.SecuPassesX;
import com.dravanix.e2ee.domain.secupass.model.update.SecuPassXUpdated;
import com.dravanix.e2ee.domain.secupass.modelv2.EncryptedPrivateKeyV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SaltV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SecuPassV2;
import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * The generated constructor is package-private, and all seven collaborators are final and set
 * once.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class SecuPassXDatabaseRepository implements SecuPassesX {
  private final ISecurityManager          securityManager;
  private final IUserRepository           userRepository;
  private final SecuPassEntityRepository  secuPassEntityRepository;
  private final UserFileEncryptedKeys     userFileEncryptedKeys;
  private final DomainEventPublisher      domainEventPublisher;
  private final DomainModelMapper         domainModelMapper;
  private final TransactionTemplate       transactionTemplate;

  @Override
  public Optional<SecuPassX> trigger(SecuPassXEvent secuPassXEvent) {
    // vavr's Match throws a MatchError for any event type other than these three, so such an event
    // is neither stored nor published; a SecuPassXReset, for example, goes to resetSecupass.
    Optional<SecuPassX> secuPassX = Match(secuPassXEvent).of(
        Case($(instanceOf(SecuPassXRegistered.class)), this::registerSecupass),
        Case($(instanceOf(SecuPassXUpdated.class)), this::updateSecuPass),
        Case($(instanceOf(SecuPassXReset.class)), this::resetSecupass));
    // Publishing runs only after the handler has returned, so an event whose handler threw is
    // never published, while an empty result is still published.
    domainEventPublisher.publish(secuPassXEvent);
    return secuPassX;
  }

  private Optional<SecuPassX> registerSecupass(SecuPassXRegistered secuPassXRegistered) {
    // A runtime exception thrown inside the callback makes TransactionTemplate roll back the
    // transaction and rethrow it.
    return transactionTemplate.execute(status -> {
      String secuPassUserId = secuPassXRegistered.getSecuPass().getSecutransferUserId().getId().toString();
      IUser user            = this.userRepository.findByUuid(secuPassUserId);
      SecuPassV2 secuPassV2 = secuPassXRegistered.getSecuPassV2();
      
      String publicKey           = secuPassV2.getPublicKey().getKey();
      String encryptedPrivateKey = secuPassV2.getEncryptedPrivateKey().getEncryptedKey();
      String salt                = secuPassV2.getSalt().getSalt();

      try {
        this.securityManager.registerKeysOnUserAndCreateReleaseableAccessDescriptors(
            user, publicKey, encryptedPrivateKey, salt);
        
        // now() yields the SecuPassRegistered value that the new entity is built from, and the
        // entity returned by save is the one mapped into the result.
        SecuPassRegistered secuPassRegistered = secuPassXRegistered.now();
        SecuPassDatabaseEntity secuPass =
            this.secuPassEntityRepository.save(new SecuPassDatabaseEntity(secuPassRegistered));
        return domainModelMapper.map(secuPass, user);
      }
      catch(CannotChangeKeyPairException e) {
        throw new DomainErrorException(
            "Could not save SecuPass and SecuPassV2 into Database. Cause:"+e.getMessage());
      }
    });
  }

  private Optional<SecuPassX> updateSecuPass(SecuPassXUpdated secuPassXUpdated) {
    return transactionTemplate.execute(status -> {
      String userId = secuPassXUpdated.getUserId().toString();
      IUser user    = this.userRepository.findByUuid(userId);

      EncryptedPrivateKeyV2 encryptedPrivateKeyV2 = secuPassXUpdated.getEncryptedPrivateKeyV2();
      SaltV2 saltV2                               = secuPassXUpdated.getSaltV2();
      EncryptedPrivateKey encryptedPrivateKeyV3   = secuPassXUpdated.getEncryptedPrivateKeyV3();
      
      // The V2 key and salt go onto the user first; the V3 parts below are copied onto the already
      // stored entity.
      this.securityManager.updateEncryptedPrivateKey(
          user, encryptedPrivateKeyV2.getEncryptedKey(), saltV2.getSalt());
      // Unlike reset, update requires an existing entity and fails with IllegalArgumentException
      // when none is stored for the user.
      SecuPassDatabaseEntity secuPass =
          this.secuPassEntityRepository
              .findByUseruuid(UUID.fromString(userId))
              .orElseThrow(() -> new IllegalArgumentException(
                  "SecuPass for user %s has not been found.".formatted(userId)));
      // Each V3 part arrives as a collection of boxed bytes and is stored as a Byte[]; the IV
      // comes from the encryption parameters and the salt from the key-derivation parameters.
      secuPass.setEncryptedPrivateKey(
          encryptedPrivateKeyV3.getEncryptedKey().toArray(new Byte[0]));
      secuPass.setPrivateKeyEncryptionInitializationVector(
          encryptedPrivateKeyV3
              .getEncryption()
              .getParameters()
              .getInitializationVector()
              .toArray(new Byte[0]));
      secuPass.setSalt(
          encryptedPrivateKeyV3
              .getEncryption()
              .getSymmetricKeyDerivation()
              .getParameters()
              .getSalt()
              .getBytes()
              .toArray(new Byte[0]));
      return domainModelMapper.map(secuPass, user);
    });
  }

  /**
   * Returns the SecuPassX carried by the event as is, without reading back any stored state.
   */
  private Optional<SecuPassX> resetSecupass(SecuPassXReset secuPassXReset) {
    return transactionTemplate.execute(status -> {
      SecuPassX secuPassX = secuPassXReset.getSecuPassX();
        
      SecutransferUserId userId = secuPassX.getSecuPass().getSecutransferUserId();
      IUser user = this.userRepository.findByUuid(userId.getId().toString());
      resetSecuPassV2(user);
      resetSecuPassV3(userId);

      return Optional.of(secuPassX);
    });
  }

  private void resetSecuPassV3(SecutransferUserId userId) {
    Optional<SecuPassDatabaseEntity> optionalSecuPassDatabaseEntity =
        this.secuPassEntityRepository.findByUseruuid(userId.getId());
    // A user without a stored entity is not an error here: deleting the entity and all the user's
    // encrypted file keys only happens when one exists.
    if(optionalSecuPassDatabaseEntity.isPresent()) {
      SecuPassDatabaseEntity secuPassDatabaseEntity = optionalSecuPassDatabaseEntity.get();
      this.secuPassEntityRepository.delete(secuPassDatabaseEntity);
      this.userFileEncryptedKeys.deleteAllBy(userId);
    }
  }

  private void resetSecuPassV2(IUser user) {
    this.securityManager.resetKeyPairOfUser(user);
  }

  /**
   * The user record is loaded even when no entity exists, in which case the result is empty.
   */
  @Override
  public Optional<SecuPassX> findByUserId(SecutransferUserId userId) {
    UUID userUuid = userId.getId();
    IUser user = this.userRepository.findByUuid(userUuid.toString());
    Optional<SecuPassDatabaseEntity> optionalSecuPassEntity =
        this.secuPassEntityRepository.findByUseruuid(userUuid);

    if(optionalSecuPassEntity.isEmpty()) {
      return Optional.empty();
    }
    
    return domainModelMapper.map(optionalSecuPassEntity.get(), user);
  }


  /**
   * Builds a SecuPassX from two parts: the SecuPassDatabaseRepository mapper converts the entity,
   * and the SecuPassV2DatabaseRepository mapper builds the other part from the user id and user.
   */
  static class DomainModelMapper {
    SecuPassDatabaseRepository.DomainModelMapper secuPassDomainModelMapper;
    SecuPassV2DatabaseRepository.DomainModelMapper secuPassV2DomainModelMapper;

    DomainModelMapper(
        SecuPassDatabaseRepository.DomainModelMapper secuPassDomainModelMapper,
        SecuPassV2DatabaseRepository.DomainModelMapper secuPassV2DomainModelMapper) {

      this.secuPassDomainModelMapper = secuPassDomainModelMapper;
      this.secuPassV2DomainModelMapper = secuPassV2DomainModelMapper;
    }

    Optional<SecuPassX> map(SecuPassDatabaseEntity secuPass, IUser user) {
      // The id is parsed from the user's own uuid string, not from the entity, and UUID.fromString
      // throws IllegalArgumentException if that string is not a valid UUID; the returned Optional
      // is never empty.
      SecutransferUserId userId = SecutransferUserId.from(UUID.fromString(user.getUuid()));

      return Optional.of(
          SecuPassX.from(
              secuPassDomainModelMapper.map(secuPass), secuPassV2DomainModelMapper.map(userId, user)));
    }
  }
}

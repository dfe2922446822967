/*
 * Reads and resets V2 SecuPasses stored as columns of the user record. findByUserId loads the user
 * by UUID and maps its private key, public key and salt into a SecuPassV2, returning empty when
 * the user cannot be mapped. trigger dispatches an event to its handler and then publishes the
 * event. Only the reset event is handled, and it asks the security manager to reset the user's key
 * pair.
 */
package com.dravanix.e2ee.domain.secupass.infrastructure;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.e2ee.domain.secupass.model.SecuPassesV2;
import com.dravanix.e2ee.domain.secupass.modelv2.EncryptedPrivateKeyV2;
import com.dravanix.e2ee.domain.secupass.modelv2.PublicKeyV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SaltV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SecuPassV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SecuPassV2Event;
import com.dravanix.e2ee.domain.secupass.modelv2.SecuPassV2Reset;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class SecuPassV2DatabaseRepository implements SecuPassesV2 {

  private final ISecurityManager securityManager;
  private final IUserRepository userRepository;
  private final DomainEventPublisher domainEventPublisher;
  private final DomainModelMapper domainModelMapper;

  @Override
  public Optional<SecuPassV2> findByUserId(SecutransferUserId secutransferUserId) {
    try {
      var id = secutransferUserId.getId();
      var user = userRepository.findByUuid(id.toString());
      return Optional.of(domainModelMapper.map(secutransferUserId, user));
    } catch (IllegalStateException e) {
      return Optional.empty();
    }
  }

  @Override
  public Optional<SecuPassV2> trigger(SecuPassV2Event secuPassV2Event) {
    // Vavr's Match throws a MatchError when no case matches, so an event other than
    // SecuPassV2Reset fails here and is never published.
    var secuPassV2 = Match(secuPassV2Event).of(Case($(instanceOf(SecuPassV2Reset.class)), this::resetSecupassV2));
    // Publishing follows the reset, so an exception from the reset also stops the event.
    domainEventPublisher.publish(secuPassV2Event);
    return secuPassV2;
  }

  private Optional<SecuPassV2> resetSecupassV2(SecuPassV2Reset secuPassV2Reset) {
    var secuPassV2 = secuPassV2Reset.getSecuPassV2();

    var secutransferUserId = secuPassV2.getSecutransferUserId();
    var user = userRepository.findByUuid(secutransferUserId.getId().toString());
    securityManager.resetKeyPairOfUser(user);

    // Returns the SecuPassV2 taken from the event; it is not re-read after the key pair reset.
    return Optional.of(secuPassV2);
  }

  static class DomainModelMapper {
    /**
     * Fields are parsed in the order private key, public key, salt; the first one that fails
     * throws IllegalStateException carrying the parser's error text.
     */
    SecuPassV2 map(SecutransferUserId secutransferUserId, IUser user) {
      EncryptedPrivateKeyV2 encryptedPrivateKey = EncryptedPrivateKeyV2.from(user.getPrivateKey())
          .getOrElseThrow(error -> new IllegalStateException("Could not map encryptedPrivateKeyV2 from USER DB table to domain model, reason: %s".formatted(error.toString())));

      return SecuPassV2.from(secutransferUserId,
          PublicKeyV2.from(user.getPublicKey()).getOrElseThrow(error -> new IllegalStateException("Could not map publicKeyV2 from USER DB table to domain model, reason: %s".formatted(error.toString()))),
          encryptedPrivateKey,
          SaltV2.from(user.getSecuPassGenerationSalt()).getOrElseThrow(error -> new IllegalStateException("Could not map Salt from USER DB table to domain model, reason: %s".formatted(error.toString())))
      );
    }
  }
}

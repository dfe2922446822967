package com.dravanix.e2ee.domain.secupass.infrastructure;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeys;
import com.dravanix.e2ee.domain.secupass.model.EncryptedPrivateKey;
import com.dravanix.e2ee.domain.secupass.model.SecuPass;
import com.dravanix.e2ee.domain.secupass.model.SecuPassEvent;
import com.dravanix.e2ee.domain.secupass.model.SecuPassRegistered;
import com.dravanix.e2ee.domain.secupass.model.SecuPassReset;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Keeps the SecuPasses in the SECUPASS table. Each write runs in its own transaction, and the
 * event is published only after the write has returned.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class SecuPassDatabaseRepository implements SecuPasses {

  private final SecuPassEntityRepository secuPassEntityRepository;
  private final UserFileEncryptedKeys userFileEncryptedKeys;
  private final DomainEventPublisher domainEventPublisher;
  private final DomainModelMapper domainModelMapper;
  private final TransactionTemplate transactionTemplate;

  @Override
  public Optional<SecuPass> findByUserId(final SecutransferUserId secutransferUserId) {
    return secuPassEntityRepository.findByUseruuid(secutransferUserId.getId()).map(domainModelMapper::map);
  }

  @Override
  public Optional<SecuPass> trigger(final SecuPassEvent secuPassEvent) {
    // Vavr's Match throws MatchError for an event type not listed here, and nothing is published.
    final Optional<SecuPass> secuPass = Match(secuPassEvent).of(
        Case($(instanceOf(SecuPassRegistered.class)), this::registerSecuPass),
        Case($(instanceOf(SecuPassReset.class)), this::resetSecuPass));
    domainEventPublisher.publish(secuPassEvent);
    return secuPass;
  }

  private Optional<SecuPass> registerSecuPass(final SecuPassRegistered secuPassRegistered) {
    return transactionTemplate.execute(status ->
        Optional.of(domainModelMapper.map(secuPassEntityRepository.save(new SecuPassDatabaseEntity(secuPassRegistered)))));
  }

  /**
   * The SecuPass row and all file keys encrypted for it are deleted together. Without a row the
   * result is empty and the file keys are left as they are.
   */
  private Optional<SecuPass> resetSecuPass(final SecuPassReset secuPassReset) {
    return transactionTemplate.execute(status -> {
      final SecutransferUserId userId = secuPassReset.getSecuPass().getSecutransferUserId();
      final Optional<SecuPassDatabaseEntity> entity = secuPassEntityRepository.findByUseruuid(userId.getId());
      entity.ifPresent(secuPassDatabaseEntity -> {
        secuPassEntityRepository.delete(secuPassDatabaseEntity);
        userFileEncryptedKeys.deleteAllBy(userId);
      });
      return entity.map(secuPassDatabaseEntity -> secuPassReset.getSecuPass());
    });
  }

  /**
   * The package-level no-arg constructor lets the SecuPassX repository create its own mapper.
   */
  @NoArgsConstructor(access = AccessLevel.PACKAGE)
  static class DomainModelMapper {

    /**
     * A stored row that no longer passes the domain validation raises an IllegalStateException
     * naming the reason.
     */
    SecuPass map(final SecuPassDatabaseEntity secuPass) {
      final EncryptedPrivateKey encryptedPrivateKey = EncryptedPrivateKey.from(
              toList(secuPass.getEncryptedPrivateKey()),
              toList(secuPass.getPrivateKeyEncryptionInitializationVector()),
              toList(secuPass.getSalt()))
          .getOrElseThrow(error -> new IllegalStateException(
              "Could not map encrypted private key from SECUPASS DB table to domain model, reason: %s".formatted(error.toString())));

      return SecuPass.from(
              SecutransferUserId.from(secuPass.getUseruuid()),
              toList(secuPass.getPublicKey()),
              encryptedPrivateKey,
              secuPass.getKeyPairGenerationAlgorithm())
          .getOrElseThrow(error -> new IllegalStateException(
              "Could not map SecuPass from SECUPASS DB table to domain model, reason: %s".formatted(error.toString())));
    }

    private static List<Byte> toList(final byte[] bytes) {
      return List.of(ArrayUtils.toObject(bytes));
    }
  }
}

/*
 * Registers a SecuPass for the logged-in user in a fixed order. It finds the user, builds and
 * validates the SecuPass from the raw inputs, refuses if the user already has one, and then
 * triggers SecuPassRegistered on the SecuPasses port. Each step returns its failure as a
 * SecuPassError and stops, so nothing is triggered unless every check passes.
 */
package com.dravanix.e2ee.domain.secupass.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.model.SecuPass;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPassError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassRegistered;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

/**
 * Registers the SecuPass alone, without a version 2 key pair, for the logged-in user.
 */
@RequiredArgsConstructor
public class RegisterSecuPassService {

  private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
  private final SecuPasses secuPasses;

  /**
   * A user registers a SecuPass only once: with one already registered, this fails with
   * SECU_PASS_ALREADY_EXISTS and nothing is written.
   */
  public Either<SecuPassError, SecuPass> registerSecuPass(final List<Byte> publicKey,
                                                          final EncryptedPrivateKeyInput encryptedPrivateKey,
                                                          final String keyPairGenerationAlgorithm) {
    // Without an authenticated user nothing else is looked at, so this check comes first.
    final Optional<SecutransferUser> user = findCurrentlyAuthenticatedService.findCurrentlyAuthenticated();
    if (user.isEmpty()) {
      return Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.USER_NOT_AUTHENTICATED));
    }

    // Validation runs before the existence check, so malformed input reports its validation error
    // even for a user who already has a SecuPass.
    final var secuPass = new SecuPassInput(publicKey, encryptedPrivateKey, keyPairGenerationAlgorithm).toSecuPass(user.get().getId());
    if (Result.hasFailed(secuPass)) {
      return Result.fail(Result.getFailure(secuPass));
    }
    if (secuPasses.findByUserId(user.get().getId()).isPresent()) {
      return Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.SECU_PASS_ALREADY_EXISTS));
    }

    // An empty result from trigger becomes SECU_PASS_COULD_NOT_BE_REGISTERED; otherwise the
    // SecuPass that trigger yields is returned as success.
    return secuPasses
        .trigger(SecuPassRegistered.now(Result.getSuccess(secuPass)))
        .map(Result::<SecuPassError, SecuPass>success)
        .orElseGet(() -> Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.SECU_PASS_COULD_NOT_BE_REGISTERED)));
  }
}

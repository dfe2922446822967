/*
 * Replaces the encrypted private keys of the logged-in user's SecuPass and version 2 key pair in
 * one call. The user is resolved from the current authentication. Then the version 3 key input,
 * the version 2 encrypted key and its salt are converted in that order. Only when all three
 * succeed is UpdateSecuPassX asked to store them, and an error from any step comes back as the
 * Left of the result.
 */
package com.dravanix.e2ee.domain.secupass.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPassError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassX;
import com.dravanix.e2ee.domain.secupass.model.update.UpdateSecuPassX;
import com.dravanix.e2ee.domain.secupass.modelv2.EncryptedPrivateKeyV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SaltV2;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

/**
 * Stores anew encrypted private keys of both SecuPasses of the logged-in user.
 */
@RequiredArgsConstructor
public class UpdateSecuPassXService {

  /**
   * Supplies the user whose keys change. No user id is taken from the arguments.
   */
  private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
  private final UpdateSecuPassX updateSecuPassX;

  /**
   * Every input is validated before anything is written; the first invalid one decides the error.
   */
  public Either<SecuPassError, SecuPassX> updateSecuPasses(final EncryptedPrivateKeyInput encryptedPrivateKeyV3,
                                                           final String encryptedPrivateKeyV2,
                                                           final String encryptedPrivateKeyV2Salt) {
    // Checked before any input is parsed, so an anonymous call gets USER_NOT_AUTHENTICATED even
    // when its keys are also invalid.
    final Optional<SecutransferUser> user = findCurrentlyAuthenticatedService.findCurrentlyAuthenticated();
    if (user.isEmpty()) {
      return Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.USER_NOT_AUTHENTICATED));
    }

    // Uses the same conversion that SecuPassInput applies during registration.
    final var privateKeyV3 = encryptedPrivateKeyV3.toEncryptedPrivateKey();
    if (Result.hasFailed(privateKeyV3)) {
      return Result.fail(Result.getFailure(privateKeyV3));
    }
    final var privateKeyV2 = EncryptedPrivateKeyV2.from(encryptedPrivateKeyV2);
    if (Result.hasFailed(privateKeyV2)) {
      return Result.fail(Result.getFailure(privateKeyV2));
    }
    final var saltV2 = SaltV2.from(encryptedPrivateKeyV2Salt);
    if (Result.hasFailed(saltV2)) {
      return Result.fail(Result.getFailure(saltV2));
    }

    // Whatever update returns, including its own errors, is passed through unchanged.
    return updateSecuPassX.update(user.get().getId(),
        Result.getSuccess(privateKeyV3),
        Result.getSuccess(privateKeyV2),
        Result.getSuccess(saltV2));
  }
}

/*
 * Registers the SecuPass and the version 2 SecuPass together for the logged-in user. The checks
 * run in a fixed order: the authenticated user, the presence of each input, the conversion of the
 * SecuPass, and then the conversion of the version 2 SecuPass. The first failure is returned. Only
 * when both convert does RegisterSecuPassX.register receive them, and its result is returned as
 * is.
 */
package com.dravanix.e2ee.domain.secupass.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.model.RegisterSecuPassX;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPassError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPassX;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

/**
 * Registers both SecuPasses for the logged-in user.
 */
@RequiredArgsConstructor
public class RegisterSecuPassXService {

  private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
  private final RegisterSecuPassX registerSecuPassX;

  /**
   * Both inputs are required; a missing one fails with SECU_PASS_IS_MISSING or
   * SECU_PASS_V2_IS_MISSING before anything is written.
   */
  public Either<SecuPassError, SecuPassX> registerSecuPasses(final SecuPassInput secuPassInput, final SecuPassV2Input secuPassV2Input) {
    // Authentication is checked before the inputs, so an unauthenticated call with missing inputs
    // reports USER_NOT_AUTHENTICATED.
    final Optional<SecutransferUser> user = findCurrentlyAuthenticatedService.findCurrentlyAuthenticated();
    if (user.isEmpty()) {
      return Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.USER_NOT_AUTHENTICATED));
    }
    if (secuPassInput == null) {
      return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.SECU_PASS_IS_MISSING));
    }
    if (secuPassV2Input == null) {
      return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.SECU_PASS_V2_IS_MISSING));
    }

    // Both conversions bind to this same user id, so the two SecuPasses belong to one user.
    final var userId = user.get().getId();
    final var secuPass = secuPassInput.toSecuPass(userId);
    if (Result.hasFailed(secuPass)) {
      return Result.fail(Result.getFailure(secuPass));
    }
    // Converted only after the SecuPass succeeded, so when both are invalid only the SecuPass
    // error is reported.
    final var secuPassV2 = secuPassV2Input.toSecuPassV2(userId);
    if (Result.hasFailed(secuPassV2)) {
      return Result.fail(Result.getFailure(secuPassV2));
    }

    return registerSecuPassX.register(Result.getSuccess(secuPass), Result.getSuccess(secuPassV2));
  }
}

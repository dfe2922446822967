package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.modelv2.SecuPassV2;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RegisterSecuPassX {

  private final SecuPassesX secuPassesX;
  private final SecuPasses secuPasses;

  /**
   * A user registers both SecuPasses only once: with a SecuPass already registered, this fails
   * with SECU_PASS_ALREADY_EXISTS and nothing is written.
   */
  public Either<SecuPassError, SecuPassX> register(final SecuPass secuPass, final SecuPassV2 secuPassV2) {
    if (secuPasses.findByUserId(secuPass.getSecutransferUserId()).isPresent()) {
      return Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.SECU_PASS_ALREADY_EXISTS));
    }

    return secuPassesX
        .trigger(SecuPassXRegistered.now(secuPass, secuPassV2))
        .map(Result::<SecuPassError, SecuPassX>success)
        .orElseGet(() -> Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.SECU_PASS_COULD_NOT_BE_REGISTERED)));
  }
}

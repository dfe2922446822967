package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ResetSecuPassX {

  private final SecuPassesX secuPassesX;

  /**
   * Both a missing SecuPassX and an empty trigger result fail with SECU_PASS_X_NOT_FOUND, on which
   * the caller falls back to resetting the version 2 key pair alone.
   */
  public Either<SecuPassError, SecuPassX> reset(final SecutransferUserId secutransferUserId) {
    Optional<SecuPassX> secuPassX = secuPassesX.findByUserId(secutransferUserId);
    if (secuPassX.isEmpty()) {
      return Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.SECU_PASS_X_NOT_FOUND));
    }

    return secuPassesX
        .trigger(secuPassX.get().reset())
        .map(Result::<SecuPassError, SecuPassX>success)
        .orElseGet(() -> Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.SECU_PASS_X_NOT_FOUND)));
  }
}

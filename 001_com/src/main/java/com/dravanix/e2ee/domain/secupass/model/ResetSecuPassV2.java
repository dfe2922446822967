/*
 * Resets a user's SecuPassV2 by loading it and triggering the reset event it produces, and reports
 * failure as a SecuPassError inside the Either rather than throwing.
 */
package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.modelv2.SecuPassV2;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ResetSecuPassV2 {

  private final SecuPassesV2 secuPassesV2;

  public Either<SecuPassError, SecuPassV2> reset(SecutransferUserId secutransferUserId) {
    Optional<SecuPassV2> secuPassV2Optional =
        secuPassesV2.findByUserId(secutransferUserId);
    if (secuPassV2Optional.isEmpty()) {
      return Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.SECU_PASS_V2_NOT_FOUND));
    }
    SecuPassV2 secuPassToReset = secuPassV2Optional.get();

    // Both a missing pass and an empty trigger result map to the same SECU_PASS_V2_NOT_FOUND
    // error, so callers cannot tell the two apart.
    return secuPassesV2
        .trigger(secuPassToReset.reset())
        .map(Result::<SecuPassError, SecuPassV2>success)
        .orElseGet(
            () -> Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.SECU_PASS_V2_NOT_FOUND)));
  }
}

/*
 * Resets a user's SecuPass, trying the SecuPassX flavour first and falling back to the V2 key pair
 * when no SecuPassX exists. The user id string is parsed into a SecutransferUserId before either
 * reset runs. On success the result holds the reset SecuPassX, or an empty Optional when the V2
 * path was taken. Any failure comes back as the Left side of the Either.
 */
package com.dravanix.e2ee.domain.secupass.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.model.ResetSecuPassV2;
import com.dravanix.e2ee.domain.secupass.model.ResetSecuPassX;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPassError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPassX;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;

@AllArgsConstructor
public class ResetSecuPassXService {

  private final ResetSecuPassX resetSecuPassX;
  private final ResetSecuPassV2 resetSecuPassV2;

  /**
   * The caller needs both roles and must pass the two named parameter checkers.
   */
  @PreAuthorize("hasRole('config.group.secupass') and hasRole('ROLE_USER_ADMIN') and checkParam('accessSecuPassResetEnabledChecker') and checkParam('accessUserPermissionChecker')")
  public Either<SecuPassError, Optional<SecuPassX>> resetSecuPasses(String userId) {
    var userIdResult = SecutransferUserId.from(userId);
    // An unparseable id stops here with USER_ID_IS_NOT_VALID, and neither reset is attempted.
    if (Result.hasFailed(userIdResult)) {
      return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.USER_ID_IS_NOT_VALID));
    }

    var secutransferUserId = Result.getSuccess(userIdResult);
    var resetResult = resetSecuPassX.reset(secutransferUserId);
    if (Result.hasSucceeded(resetResult)) {
      return Result.success(Optional.of(resetResult.get()));
    }

    // no SecuPassX exists for this user, fall back to resetting the V2 key pair
    if (Result.hasFailed(resetResult) && resetResult.getLeft().getReason() == SecuPassDomainErrorCode.SECU_PASS_X_NOT_FOUND) {
      var resetV2 = resetSecuPassV2.reset(secutransferUserId);
      if (Result.hasSucceeded(resetV2)) {
        return Result.success(Optional.empty());
      } else {
        return Result.fail(resetV2.getLeft());
      }
    }

    // Any SecuPassX failure other than not-found is returned unchanged, without trying V2.
    return Result.fail(resetResult.getLeft());
  }
}

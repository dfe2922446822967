/*
 * Lets a system administrator remove another user's SecuPass. The caller's id is validated first,
 * then admin rights are checked, then the target SecuPass is looked up, and last its reset event
 * goes to the SecuPasses repository; in the database implementation that repository deletes the
 * row and the file keys in one transaction. Each failed step returns its own error and stops
 * before anything is written.
 */
package com.dravanix.e2ee.domain.secupass.application;

import com.dravanix.e2ee.domain.secupass.model.SecuPass;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPassError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.dravanix.model.IUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Downgrades a user to the version 2 key pair: the SecuPass and the file keys encrypted for it are
 * removed, the version 2 key pair stays.
 */
@RequiredArgsConstructor
@Log4j2
public class ResetSecuPassService {

  private final SecutransferUsers secutransferUsers;
  private final SecuPasses secuPasses;

  /**
   * Only a system administrator may downgrade a user. Empty on success, the error otherwise.
   */
  public Optional<SecuPassError> resetForUser(final IUser resettingUser, final UUID userUuid) {
    // The caller's UUID is parsed into a user id. A Left means it is malformed, and that is
    // reported as USER_ID_IS_NOT_VALID before any lookup happens.
    final var resettingUserId = SecutransferUserId.from(resettingUser.getUuid());
    if (resettingUserId.isLeft()) {
      return Optional.of(SecuPassValidationError.from(SecuPassValidationErrorCode.USER_ID_IS_NOT_VALID));
    }
    if (!secutransferUsers.isSysAdmin(resettingUserId.get())) {
      return Optional.of(SecuPassDomainError.from(SecuPassDomainErrorCode.USER_IS_NOT_ALLOWED));
    }

    // A missing SecuPass yields SECU_PASS_NOT_FOUND and nothing is changed.
    final Optional<SecuPass> secuPass = secuPasses.findByUserId(SecutransferUserId.from(userUuid));
    if (secuPass.isEmpty()) {
      return Optional.of(SecuPassDomainError.from(SecuPassDomainErrorCode.SECU_PASS_NOT_FOUND));
    }

    // reset() builds a SecuPassReset event. An empty trigger result means the row was gone by the
    // time of the delete, so the same not-found error is returned and no success is logged.
    if (secuPasses.trigger(secuPass.get().reset()).isEmpty()) {
      return Optional.of(SecuPassDomainError.from(SecuPassDomainErrorCode.SECU_PASS_NOT_FOUND));
    }
    // Reached only after the reset returned a SecuPass. The target UUID is logged first, then the
    // acting user's UUID.
    log.info("SecuPass of user [{}] downgraded by user [{}]", userUuid, resettingUser.getUuid());
    return Optional.empty();
  }
}

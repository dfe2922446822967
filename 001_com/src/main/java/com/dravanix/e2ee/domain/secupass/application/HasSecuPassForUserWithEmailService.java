/*
 * Answers whether the user with a given email address has a SecuPass. The address is validated
 * first, then the user is looked up, and then the SecuPasses port is asked for that user's id. The
 * result is true or false inside a success, or a SecuPassError.
 */
package com.dravanix.e2ee.domain.secupass.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPassError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

/**
 * Tells whether a user has registered a SecuPass (the version 2 key pair alone does not count).
 */
@RequiredArgsConstructor
public class HasSecuPassForUserWithEmailService {

  private final SecutransferUsers secutransferUsers;
  private final SecuPasses secuPasses;

  /**
   * Fails for an invalid address and for an address without a user.
   */
  public Either<SecuPassError, Boolean> hasSecuPassForUserWithEmail(final String email) {
    final var secutransferUserEmail = SecutransferUserEmail.from(email);
    // An unparsable address stops here with a validation error, before any lookup.
    if (Result.hasFailed(secutransferUserEmail)) {
      return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.EMAIL_ADDRESS_IS_NOT_VALID));
    }

    // A present SecuPass gives true and an absent one false; only a missing user becomes
    // USER_NOT_FOUND. The type witness lets map and orElseGet agree on Either<SecuPassError,
    // Boolean>.
    return secutransferUsers.findBy(Result.getSuccess(secutransferUserEmail))
        .map(user -> Result.<SecuPassError, Boolean>success(secuPasses.findByUserId(user.getId()).isPresent()))
        .orElseGet(() -> Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.USER_NOT_FOUND)));
  }
}

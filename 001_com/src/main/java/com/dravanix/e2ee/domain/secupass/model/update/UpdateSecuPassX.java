/*
 * Use case that re-encrypts both private keys of a user through the SecuPassesX port. It first
 * asks the port whether the user has a SecuPassX, then builds a SecuPassXUpdated event and passes
 * it to trigger. The Optional that trigger returns becomes a success, or one of two distinct
 * failure codes in the Either.
 */
package com.dravanix.e2ee.domain.secupass.model.update;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.model.EncryptedPrivateKey;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPassError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassX;
import com.dravanix.e2ee.domain.secupass.model.SecuPassesX;
import com.dravanix.e2ee.domain.secupass.modelv2.EncryptedPrivateKeyV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SaltV2;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UpdateSecuPassX {

  private final SecuPassesX secuPassesX;

  /**
   * Only a user who has both SecuPasses can update them; otherwise this fails with
   * SECU_PASS_X_NOT_FOUND. The result is the SecuPassX as stored after the update.
   */
  public Either<SecuPassError, SecuPassX> update(final SecutransferUserId secutransferUserId,
                                                 final EncryptedPrivateKey encryptedPrivateKeyV3,
                                                 final EncryptedPrivateKeyV2 encryptedPrivateKeyV2,
                                                 final SaltV2 saltV2) {
    // The found SecuPassX is only tested for presence and then dropped; trigger works from the
    // event alone.
    if (secuPassesX.findByUserId(secutransferUserId).isEmpty()) {
      return Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.SECU_PASS_X_NOT_FOUND));
    }

    // update takes the V3 key before the V2 key and salt, but now() wants V2 key, salt, then V3
    // key, so the order is rearranged here. An empty result from trigger gives
    // SECU_PASS_X_COULD_NOT_BE_UPDATED, which callers can tell apart from the not-found case
    // above.
    return secuPassesX
        .trigger(SecuPassXUpdated.now(secutransferUserId, encryptedPrivateKeyV2, saltV2, encryptedPrivateKeyV3))
        .map(Result::<SecuPassError, SecuPassX>success)
        .orElseGet(() -> Result.fail(SecuPassDomainError.from(SecuPassDomainErrorCode.SECU_PASS_X_COULD_NOT_BE_UPDATED)));
  }
}

package com.dravanix.e2ee.domain.secupass.modelv2;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationErrorCode;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;

/**
 * Private key of a version 2 SecuPass key pair, encrypted by the client with the SecuPass, in the text form kept on the user.
 */
@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class EncryptedPrivateKeyV2 {

    @NonNull
    String encryptedKey;

    /**
     * Null or blank text fails with ENCRYPTED_PRIVATE_KEY_IS_NOT_VALID.
     */
    public static Either<SecuPassValidationError, EncryptedPrivateKeyV2> from(final String encryptedKey) {
        if (StringUtils.isBlank(encryptedKey)) {
            return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.ENCRYPTED_PRIVATE_KEY_IS_NOT_VALID));
        }
        return Result.success(new EncryptedPrivateKeyV2(encryptedKey));
    }
}

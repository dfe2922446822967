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
 * Salt the client used to derive the key that encrypts the version 2 private key, in the text form kept on the user.
 */
@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class SaltV2 {

    @NonNull
    String salt;

    /**
     * Null or blank text fails with SALT_IS_NOT_VALID.
     */
    public static Either<SecuPassValidationError, SaltV2> from(final String salt) {
        if (StringUtils.isBlank(salt)) {
            return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.SALT_IS_NOT_VALID));
        }
        return Result.success(new SaltV2(salt));
    }
}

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
 * Public key of a version 2 SecuPass key pair, in the text form kept in the PUBLICKEY column of the USER table.
 */
@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class PublicKeyV2 {

    @NonNull
    String key;

    /**
     * Null or blank text fails with PUBLIC_KEY_IS_NOT_VALID.
     */
    public static Either<SecuPassValidationError, PublicKeyV2> from(final String key) {
        if (StringUtils.isBlank(key)) {
            return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.PUBLIC_KEY_IS_NOT_VALID));
        }
        return Result.success(new PublicKeyV2(key));
    }
}

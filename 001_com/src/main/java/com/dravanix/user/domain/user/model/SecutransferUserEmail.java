package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.util.ValidationUtil;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;

/**
 * The e-mail address of a secutransfer user. The address is kept as given, so addresses differing
 * only in case are unequal values.
 */
@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserEmail {

    @NonNull
    String email;

    /**
     * A blank address fails with BLANK, an address that ValidationUtil rejects with INVALID.
     */
    public static Either<ArgumentRelatedValidationErrors, SecutransferUserEmail> from(final String email) {
        if (StringUtils.isBlank(email)) {
            return Result.fail(ArgumentRelatedValidationErrors.from(SecutransferUserArgumentNameCode.EMAIL, ValidationErrorCode.BLANK));
        }
        if (!ValidationUtil.isEmailValid(email)) {
            return Result.fail(ArgumentRelatedValidationErrors.from(SecutransferUserArgumentNameCode.EMAIL, ValidationErrorCode.INVALID));
        }
        return Result.success(new SecutransferUserEmail(email));
    }
}

package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;

/**
 * A new, not yet encoded password of a user that has passed the password policy.
 */
@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserPassword {

    @NonNull
    Password password;

    /**
     * A blank password fails with BLANK. With a blank policy regex every other password passes;
     * otherwise the whole password has to match the regex, or it fails with INVALID.
     */
    public static Either<ArgumentRelatedValidationErrors, SecutransferUserPassword> from(final String password, final String passwordPolicyRegex) {
        if (StringUtils.isBlank(password)) {
            return Result.fail(ArgumentRelatedValidationErrors.from(SecutransferUserArgumentNameCode.PASSWORD, ValidationErrorCode.BLANK));
        }
        if (StringUtils.isNotBlank(passwordPolicyRegex) && !Pattern.compile(passwordPolicyRegex).matcher(password).matches()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(SecutransferUserArgumentNameCode.PASSWORD, ValidationErrorCode.INVALID));
        }
        return Result.success(new SecutransferUserPassword(new Password(password)));
    }

    /**
     * The plain password. Its text never shows in toString, so events carrying it can be logged.
     */
    public record Password(@NonNull String value) {
        @Override
        public String toString() {
            return "Password[value=***]";
        }
    }
}

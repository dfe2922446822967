package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;

/**
 * First and last name of a secutransfer user. Users created as recipients have no names, so a
 * missing name is kept as an empty string rather than rejected.
 */
@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserFullName {

    /**
     * Length of the FIRSTNAME and LASTNAME columns of the USER table.
     */
    static final int MAX_NAME_LENGTH = 255;

    @NonNull
    String firstName;

    @NonNull
    String lastName;

    /**
     * Every name that is longer than the column allows adds its own error, so both names are
     * reported at once.
     */
    public static Either<List<ArgumentRelatedValidationErrors>, SecutransferUserFullName> from(final String firstName, final String lastName) {
        final var errors = new ArrayList<ArgumentRelatedValidationErrors>();
        if (StringUtils.length(firstName) > MAX_NAME_LENGTH) {
            errors.add(ArgumentRelatedValidationErrors.from(SecutransferUserArgumentNameCode.FIRST_NAME, ValidationErrorCode.LONGER_THAN_ALLOWED));
        }
        if (StringUtils.length(lastName) > MAX_NAME_LENGTH) {
            errors.add(ArgumentRelatedValidationErrors.from(SecutransferUserArgumentNameCode.LAST_NAME, ValidationErrorCode.LONGER_THAN_ALLOWED));
        }
        if (!errors.isEmpty()) {
            return Result.fail(errors);
        }
        return Result.success(new SecutransferUserFullName(StringUtils.defaultString(firstName), StringUtils.defaultString(lastName)));
    }

    /**
     * First and last name joined by a blank; empty when the user has neither.
     */
    public String getFullName() {
        return StringUtils.normalizeSpace(firstName + " " + lastName);
    }
}

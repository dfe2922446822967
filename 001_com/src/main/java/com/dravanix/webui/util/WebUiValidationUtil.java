/*
 * Spring validation helpers that reject a form field by error code, based on whether its value is
 * a valid email address or alphanumeric.
 */
package com.dravanix.webui.util;

import com.dravanix.util.StringUtil;
import com.dravanix.util.ValidationUtil;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.validation.Errors;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class WebUiValidationUtil {

    /**
     * The field value is cast to String, so a bound value of another type throws
     * ClassCastException; the field is rejected whenever ValidationUtil.isEmailValid returns
     * false.
     */
    public static void rejectIfNotEmail(final Errors errors, final String field, final String error, final Object[] errorArgs, final String defaultMessage) {
        if (!ValidationUtil.isEmailValid((String)errors.getFieldValue(field))) {
            errors.rejectValue(field, error, errorArgs, defaultMessage);
        }
    }

    /**
     * Null arguments and a null default message leave the text to be resolved from the error code
     * alone.
     */
    public static void rejectIfNotEmail(final Errors errors, final String field, final String error) {
        rejectIfNotEmail(errors, field, error, null, null);
    }

    /**
     * Inverse of rejectIfNotEmail: rejects when the value is a valid address.
     */
    public static void rejectIfEmail(final Errors errors, final String field, final String error, final Object[] errorArgs, final String defaultMessage) {
        if (ValidationUtil.isEmailValid((String)errors.getFieldValue(field))) {
            errors.rejectValue(field, error, errorArgs, defaultMessage);
        }
    }

    public static void rejectIfEmail(final Errors errors, final String field, final String error) {
        rejectIfEmail(errors, field, error, null, null);
    }

    /**
     * StringUtils.isEmpty also covers null, so a null value passes as well; any other value that
     * StringUtil.isAlphaNumeric refuses is rejected.
     */
    public static void rejectIfNotAlphaNumeric(final Errors errors, final String field, final String error, final Object[] errorArgs, final String defaultMessage) {
        final String value = (String)errors.getFieldValue(field);
        if (StringUtils.isEmpty(value)) {
            // empty values are not checked here
            return;
        }
        if (!StringUtil.isAlphaNumeric(value)) {
            errors.rejectValue(field, error, errorArgs, defaultMessage);
        }
    }

}

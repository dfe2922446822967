package com.dravanix.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.validator.routines.EmailValidator;
import org.apache.commons.validator.routines.UrlValidator;

/**
 * Checks of user input. E-mail addresses and URLs are checked with Apache Commons Validator,
 * phone numbers with libphonenumber.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ValidationUtil {

    private static final Pattern UUID_PATTERN =
            Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    /**
     * Region of numbers without country code, as in the web form's phone check.
     */
    private static final String DEFAULT_PHONE_REGION = "DE";

    private static final UrlValidator URL_VALIDATOR =
            new UrlValidator(new String[] {"http", "https"}, UrlValidator.ALLOW_LOCAL_URLS);

    public static boolean isEmailValid(final String email) {
        return email != null && EmailValidator.getInstance().isValid(email.trim());
    }

    /**
     * http and https URLs, host names without domain (such as "localhost") included.
     */
    public static boolean isUrlValid(final String url) {
        return url != null && URL_VALIDATOR.isValid(url.trim());
    }

    public static boolean isParsableToInt(final String value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A UUID in its canonical 36 character form.
     */
    public static boolean isValidUUID(final String value) {
        return value != null && UUID_PATTERN.matcher(value).matches();
    }

    /**
     * A valid phone number; a number without country code is read as German.
     */
    public static boolean isValidPhoneNumber(final String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isBlank()) {
            return false;
        }
        final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            return phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(phoneNumber, DEFAULT_PHONE_REGION));
        } catch (NumberParseException e) {
            return false;
        }
    }
}

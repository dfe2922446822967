/*
 * Email chain check that splits the value into a local part and a domain around an @. The local
 * part must not start with a dot or contain any of the five listed characters.
 */
package com.dravanix.server.rest.validator.field.email;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.validation.Errors;

public class EximEmailValidator implements IEmailValidator {

    private static final String EMAIL_REGEX = "^\\s*?(.+)@(.+?)\\s*$";
    private static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);
    private static final String LOCALPART_DISSALLOWED_LEADING_CHAR = ".";
    private static final char[] LOCALPART_DISSALLOWED_CONTAINING_CHARS = new char[]{'@', '%', '!', '/', '|'};

    private boolean eximDefaultAcceptable(final String email) {
        Matcher matcher = EMAIL_PATTERN.matcher(email);
        if (!matcher.matches()) {
            return false;
        }
        String localPartOfEmail = matcher.group(1);
        boolean beginsWithDotAtStart = localPartOfEmail.startsWith(LOCALPART_DISSALLOWED_LEADING_CHAR);
        boolean containsDissallowedChars = StringUtils.containsAny(localPartOfEmail,
                LOCALPART_DISSALLOWED_CONTAINING_CHARS);

        return !(beginsWithDotAtStart || containsDissallowedChars);
    }

    @Override
    public String getIdentifier() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean validate(final String email, final String fieldName, final Errors errors) {

        if (!eximDefaultAcceptable(email)) {
            errors.rejectValue(fieldName, "dravanix.error.validation.user.mail.isInvalid");
            return false;
        }
        return true;
    }
}

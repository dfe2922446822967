package com.dravanix.exception.validation;

import com.dravanix.exception.ValidationException;

/**
 * The subject of a mail is longer than allowed. Length and maximum are reported as metadata.
 */
public class MaxSubjectLengthException extends ValidationException {

    private static final long serialVersionUID = -4526594540152186754L;

    public MaxSubjectLengthException(final int length, final int maxLength) {
        super("The subject has " + length + " characters, but at most " + maxLength + " are allowed.");
        addError("length", length);
        addError("maxLength", maxLength);
    }
}

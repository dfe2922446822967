package com.dravanix.exception.validation;

import com.dravanix.exception.ValidationException;

/**
 * The body of a mail is longer than allowed. Length and maximum are reported as metadata.
 */
public class MaxBodyLengthException extends ValidationException {

    private static final long serialVersionUID = -2810244934274021437L;

    public MaxBodyLengthException(final int length, final int maxLength) {
        super("The body has " + length + " characters, but at most " + maxLength + " are allowed.");
        addError("length", length);
        addError("maxLength", maxLength);
    }
}

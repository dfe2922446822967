package com.dravanix.exception;

import com.dravanix.model.INode;

import lombok.Getter;

/**
 * Exception thrown in case a file cannot be opened.
 *
 */
@Getter
public class CannotOpenFileException extends Exception {

    private static final long serialVersionUID = 1943380648967247634L;

    /**
     * Read through the generated getter. It may be null, because the constructor does not check
     * it.
     */
    private final INode node;

    /**
     * Creates a {@link CannotOpenFileException}.
     *
     * @param message the detail message
     * @param node the node that could not be opened
     */
    public CannotOpenFileException(String message, INode node) {
        super(message);
        this.node = node;
    }
}

package com.dravanix.webui.patchwork;

/**
 * This exception is thrown, if any error occurs, or any proper configuration is not explicitly done at the time of using patchwork.
 */
public class PatchworkException extends RuntimeException {

    /**
     * This is unchecked, so it can pass through the lambdas and forEach calls in the loader
     * without being declared.
     */
    private static final long serialVersionUID = -8694045440238540899L;

    /**
     * Constructs a patchwork exception with the given message and the caused exception.
     *
     * @param message the message.
     * @param e       the caused exception.
     */
    public PatchworkException(String message, Throwable e) {
        super(message, e);
    }

    /**
     * Constructs a patchwork exception with the given message.
     *
     * @param message the message.
     */
    public PatchworkException(String message) {
        super(message);
    }
}

/*
 * Checked exception thrown by doFileReview, which carries the provider name in its message and the
 * underlying failure as its cause.
 */
package com.dravanix.server.manager.review.client;

public class AntivirusScanException extends Exception {

    public AntivirusScanException(String message, Exception originalException) {
        super(message, originalException);
    }
}

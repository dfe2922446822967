/*
 * Two-valued encryption flag. Each constant carries its own message key, so its label is read from
 * a MessageSource in the caller's locale.
 */
package com.dravanix.server.manager.report.securooms;

import java.util.Locale;

import org.springframework.context.MessageSource;

public enum AppliedEncryption {

    YES("report.securoom.encrypted.yes"),
    NO("report.securoom.encrypted.no");


    private final String messageKey;

    AppliedEncryption(String messageKey) {
        this.messageKey = messageKey;
    }

    /**
     * Passes no message arguments. A key missing from the source makes Spring's getMessage throw
     * NoSuchMessageException.
     */
    public String getIsEncrypted(MessageSource messageSource, Locale locale) {
        return messageSource.getMessage(messageKey, null, locale);
    }
}

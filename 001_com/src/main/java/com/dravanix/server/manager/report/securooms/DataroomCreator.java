/*
 * Creator of a dataroom, whose display text marks a deleted account with a localized label.
 */
package com.dravanix.server.manager.report.securooms;

import java.util.Locale;

import org.springframework.context.MessageSource;

public record DataroomCreator(String email, boolean isDeleted) {
    private static final String DELETED_USER = "report.securoom.deletedUser";

    public String getCreatedBy(MessageSource messageSource, Locale locale) {
        // A live creator shows just the email. A deleted one shows the email, a space, then the
        // translated deleted-user label.
        return !isDeleted ? email : email + " " + messageSource.getMessage(DELETED_USER, null, locale);
    }
}

/*
 * Lists the user date fields an account cleanup setting can name, each tied to its property-name
 * string. fromUserProperty finds the constant by that string.
 */
package com.dravanix.server.manager.cleanup;

import java.util.Arrays;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum AccountCleanupType {
    CURRENT_LOGIN_DATE("currentLoginDate"),
    LAST_ENABLED("lastEnabled"),
    CREATED_DATE("createdDate");

    private final String userPropertyRepresentation;

    public static AccountCleanupType fromUserProperty(String typeAsString) {
        // Exact, case-sensitive match; an unknown or null name yields null.
        return Arrays.stream(AccountCleanupType.values())
                .filter(type -> type.userPropertyRepresentation.equals(typeAsString))
                .findAny()
                .orElse(null);
    }
}

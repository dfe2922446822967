package com.dravanix.server.security.domain.auth.infrastructure;

/**
 * Why a login was refused after the credentials were accepted. REST clients get it as the request
 * attribute "failedType".
 */
public enum AuthFailedType {
    /** The client address is outside the IP ranges allowed for the user's groups. */
    IP_BLOCKED,
    /** The user's groups do not allow the Outlook add-in. */
    OUTLOOK_BLOCKED,
    /** Two factor authentication is active, so a login without token is refused. */
    TFA_LOGIN_ACTIVE
}

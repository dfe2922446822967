package com.dravanix.server.manager.notification;

public enum EventSource {
    INVITE_EMAIL, INVITEE_READY_EMAIL, KEYS_SHARED_EMAIL;

    /**
     * Example: INVITE_EMAIL gives "eventsource=invite_email". Lowercasing uses the default locale.
     */
    public String getParameter() {
        return getClass().getSimpleName().toLowerCase() + "=" + name().toLowerCase();
    }
}

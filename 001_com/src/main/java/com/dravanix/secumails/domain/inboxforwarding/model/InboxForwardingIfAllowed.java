/*
 * Grants inbox forwarding only to the user whose email matches the configured forwarding address,
 * compared ignoring case. With no match, it returns false.
 */
package com.dravanix.secumails.domain.inboxforwarding.model;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.user.domain.user.model.SecutransferUser;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class InboxForwardingIfAllowed {
    private final IConfigManager configManager;

    public boolean isAllowedForUser(final SecutransferUser user) {
        return user.getEmail().getEmail().equalsIgnoreCase(configManager.findValueString("dravanix.delivery.forwarding.email.address"));
    }
}

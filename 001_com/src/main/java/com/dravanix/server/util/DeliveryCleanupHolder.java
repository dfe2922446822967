/*
 * Reads five delivery-cleanup settings from the config service once, in the constructor, and
 * answers from those cached values. The maximum depends on the global and group flags, and
 * customization needs all three flags.
 */
package com.dravanix.server.util;

import com.dravanix.service.IConfigService;

import lombok.Getter;

public class DeliveryCleanupHolder {

    private final boolean globalEnabled;

    private final boolean groupEnabled;

    private final boolean userEnabled;

    @Getter
    private int min;

    private final int max;

    /**
     * Both limits go through Integer.parseInt, so a missing or non-numeric value fails
     * construction with NumberFormatException. Settings changed later are not seen by an existing
     * holder.
     */
    public DeliveryCleanupHolder(IConfigService configService) {
        this.max = Integer.parseInt(configService.findValueString("dravanix.delivery.cleanup.expiration.max"));
        this.min = Integer.parseInt(configService.findValueString("dravanix.delivery.cleanup.expiration.min"));
        this.globalEnabled = configService.findValueBoolean("dravanix.delivery.cleanup.global.enabled");
        this.groupEnabled = configService.findValueBoolean("dravanix.delivery.cleanup.enabled");
        this.userEnabled = configService.findValueBoolean("dravanix.delivery.cleanup.expiration.custom.enabled");
    }

    /**
     * Reports 0 while expiration is disabled, even if a maximum was configured; min is returned as
     * read.
     */
    public int getMax() {
        return isExpirationEnabled() ? this.max : 0;
    }

    /**
     * Needs the user flag on top of both flags checked by isExpirationEnabled, so customizable
     * always implies enabled.
     */
    public boolean isExpirationCustomizable() {
        return this.globalEnabled && this.groupEnabled && this.userEnabled;
    }

    public boolean isExpirationEnabled() {
        return this.globalEnabled && this.groupEnabled;
    }
}

/*
 * Builds the configuration a sender's client needs before sending a delivery, filling a fresh
 * SendDeliveryConfigREST on each call. Two values come from Spring properties injected once into
 * fields. Everything else is read from the config manager on each call, and security levels 3 and
 * 4 also depend on the user's role. The config manager must be injected before the first call,
 * since every helper reads through it.
 */
package com.dravanix.server.delivery.send.application;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.server.delivery.send.rest.SendDeliveryConfigREST;
import com.dravanix.server.license.ChainedAuthenticationHandler;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class GetSendDeliveryConfigs {

    //@formatter:off
    private IConfigManager configManager;

    /**
     * Fixed at injection time from the Spring property; setAllowNoFiles can replace it later.
     */
    @Value("${dravanix.delivery.allow.no.files}")
    private Boolean allowNoFiles;

    @Value("${dravanix.delivery.body.maxsize}")
    private Integer deliveryMaxBodySize;
    private static final String BLACKLIST_SEPARATOR = ",";

    /**
     * Each call builds a new DTO, so concurrent requests never share one response object.
     */
    public SendDeliveryConfigREST getSendDeliveryConfigForDeliveries(IUser user) {
        SendDeliveryConfigREST rest = new SendDeliveryConfigREST();
        addDeliveryConfigValues(rest, user);
        return rest;
    }

    private void addDeliveryConfigValues(SendDeliveryConfigREST sendDeliveryConfigREST, IUser user) {

        // The helpers write disjoint fields, so the order of these steps does not change the
        // result.
        addAllowedSecurityLevels(sendDeliveryConfigREST, user);
        setDeliveryCleanupConfig(sendDeliveryConfigREST);
        sendDeliveryConfigREST.setAllowNoFiles(allowNoFiles);
        sendDeliveryConfigREST.setDeliveryMaxBodySize(deliveryMaxBodySize);
        // The upload limit is derived by ChainedAuthenticationHandler from the same config
        // manager.
        sendDeliveryConfigREST.setMaxUploadFileSize(ChainedAuthenticationHandler.getWebUploadMaxFileSize(configManager));
        sendDeliveryConfigREST.setFileBlackList(getFileBlackList());
        sendDeliveryConfigREST.setAddressBookEnabled(getConfigManagerValueBoolean("dravanix.recipient.autocompletion.enabled"));
        sendDeliveryConfigREST.setAllowedMimeTypes(configManager.findValueStringArray("dravanix.reviewing.mimeTypes.allowed"));
    }


    public void setAllowNoFiles(Boolean allowNoFiles) {
        this.allowNoFiles = allowNoFiles;
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    private void setDeliveryCleanupConfig(SendDeliveryConfigREST sendDeliveryConfigREST) {
        // Cleanup counts as enabled only when both the global flag and the cleanup-specific flag
        // are true.
        sendDeliveryConfigREST.setDeliveryCleanupEnabled(getConfigManagerValueBoolean("dravanix.delivery.cleanup.global.enabled") && getConfigManagerValueBoolean("dravanix.delivery.cleanup.enabled"));
        sendDeliveryConfigREST.setDeliveryCleanupExpirationMin(getConfigManagerValueLong("dravanix.delivery.cleanup.expiration.min"));
        sendDeliveryConfigREST.setDeliveryCleanupExpirationMax(getConfigManagerValueLong("dravanix.delivery.cleanup.expiration.max"));
        sendDeliveryConfigREST.setDeliveryCleanupCustomExpiration(getConfigManagerValueBoolean("dravanix.delivery.cleanup.expiration.custom.enabled"));
    }

    private void addAllowedSecurityLevels(SendDeliveryConfigREST sendDeliveryConfigREST, IUser user) {

        // Levels 1 and 2 follow their config flags alone. Levels 3 and 4 also require membership
        // in this role, so a user outside it sees them disabled even when they are switched on in
        // config.
        boolean memberOfRole = user.isMemberOfRole("config.group.secupass");

        sendDeliveryConfigREST.setAllowSecurityLevel1(getConfigManagerValueBoolean("dravanix.allow.security.level.1"));
        sendDeliveryConfigREST.setAllowSecurityLevel2(getConfigManagerValueBoolean("dravanix.allow.security.level.2"));
        sendDeliveryConfigREST.setAllowSecurityLevel3(getConfigManagerValueBoolean("dravanix.allow.security.level.3") && memberOfRole);
        sendDeliveryConfigREST.setAllowSecurityLevel4(getConfigManagerValueBoolean("dravanix.allow.security.level.4") && memberOfRole);
    }

    /**
     * Turns the comma-separated wildcard list into bare patterns. For example " *.exe, *.bat "
     * splits into " *.exe" and " *.bat ", which are trimmed to "*.exe" and "*.bat" and lose their
     * asterisks to give ".exe" and ".bat". A null or empty setting gives an empty array rather
     * than null.
     */
    private String[] getFileBlackList() {
        String configManagerValueString = getConfigManagerValueString("dravanix.upload.file.wildcard.blacklist");
        if (configManagerValueString != null && !configManagerValueString.isEmpty()) {
            return Arrays.stream(configManagerValueString.split(BLACKLIST_SEPARATOR))
                    .map(String::trim)
                    .map(s -> s.replace("*", ""))
                    .toArray(String[]::new);
        } else {
            return new String[0];
        }
    }

    /**
     * These three wrappers only pass the key to the config manager; no default or conversion is
     * applied here.
     */
    private Long getConfigManagerValueLong(String configManagerValueLong) {
        return configManager.findValueLong(configManagerValueLong);
    }

    private Boolean getConfigManagerValueBoolean(String configManagerValueBoolean) {
        return configManager.findValueBoolean(configManagerValueBoolean);
    }

    private String getConfigManagerValueString(String configManagerValueString) {
        return configManager.findValueString(configManagerValueString);
    }

    public void setDeliveryMaxBodySize(Integer deliveryMaxBodySize) {
        this.deliveryMaxBodySize = deliveryMaxBodySize;
    }
}

/*
 * Carries the send configuration to the client as JSON. Every field is a boxed or array type with
 * a Lombok getter and an explicit setter. Both carry the same JsonProperty name, so the key is the
 * same when writing and reading. GetSendDeliveryConfigs creates instances with new, one per call,
 * even though the class is also marked as a Spring component.
 */
package com.dravanix.server.delivery.send.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;

import org.springframework.stereotype.Component;

@Component
public class SendDeliveryConfigREST {

    // @formatter:off
    @Getter
    @JsonProperty("allowSecurityLevel1")
    private Boolean allowSecurityLevel1;

    @Getter
    @JsonProperty("allowSecurityLevel2")
    private Boolean allowSecurityLevel2;

    /**
     * Levels 1 and 2 hold the raw config flags, but this level and level 4 arrive already combined
     * with the sender's role check.
     */
    @Getter
    @JsonProperty("allowSecurityLevel3")
    private Boolean allowSecurityLevel3;

    @Getter
    @JsonProperty("allowSecurityLevel4")
    private Boolean allowSecurityLevel4;

    /**
     * True only if both the global and the specific cleanup flag were true when the DTO was built.
     */
    @Getter
    @JsonProperty("deliveryCleanupEnabled")
    private Boolean deliveryCleanupEnabled;

    /**
     * Lower and upper bounds for the cleanup expiration, passed through as read from config
     * without being compared against each other.
     */
    @Getter
    @JsonProperty("deliveryCleanupExpirationMin")
    private Long deliveryCleanupExpirationMin;

    @Getter
    @JsonProperty("deliveryCleanupExpirationMax")
    private Long deliveryCleanupExpirationMax;

    @Getter
    @JsonProperty("deliveryCleanupCustomExpiration")
    private Boolean deliveryCleanupCustomExpiration;

    @Getter
    @JsonProperty("allowNoFiles")
    private Boolean allowNoFiles;

    /**
     * Comes from a Spring property rather than from the config manager, as does allowNoFiles.
     */
    @Getter
    @JsonProperty("deliveryMaxBodySize")
    private Integer deliveryMaxBodySize;

    @Getter
    @JsonProperty("maxUploadFileSize")
    private Long maxUploadFileSize;

    /**
     * Holds wildcard patterns with the asterisks removed, for example ".exe"; it is an empty array
     * rather than null when nothing is configured.
     */
    @Getter
    @JsonProperty("fileBlackList")
    private String[] fileBlackList;

    @Getter
    @JsonProperty("addressBookEnabled")
    private Boolean addressBookEnabled;

    /**
     * Copied as-is from the config manager's string array for the allowed reviewing MIME types.
     */
    @Getter
    @JsonProperty("allowedMimeTypes")
    private String[] allowedMimeTypes;

    @JsonProperty("allowSecurityLevel1")
    public void setAllowSecurityLevel1(final Boolean allowSecurityLevel1) {
        this.allowSecurityLevel1 = allowSecurityLevel1;
    }

    @JsonProperty("allowSecurityLevel2")
    public void setAllowSecurityLevel2(final Boolean allowSecurityLevel2) {
        this.allowSecurityLevel2 = allowSecurityLevel2;
    }

    @JsonProperty("allowSecurityLevel3")
    public void setAllowSecurityLevel3(final Boolean allowSecurityLevel3) {
        this.allowSecurityLevel3 = allowSecurityLevel3;
    }

    @JsonProperty("allowSecurityLevel4")
    public void setAllowSecurityLevel4(final Boolean allowSecurityLevel4) {
        this.allowSecurityLevel4 = allowSecurityLevel4;
    }

    @JsonProperty("deliveryCleanupEnabled")
    public void setDeliveryCleanupEnabled(final Boolean deliveryCleanupEnabled) {
        this.deliveryCleanupEnabled = deliveryCleanupEnabled;
    }

    @JsonProperty("deliveryCleanupExpirationMin")
    public void setDeliveryCleanupExpirationMin(final Long deliveryCleanupExpirationMin) {
        this.deliveryCleanupExpirationMin = deliveryCleanupExpirationMin;
    }

    @JsonProperty("deliveryCleanupExpirationMax")
    public void setDeliveryCleanupExpirationMax(final Long deliveryCleanupExpirationMax) {
        this.deliveryCleanupExpirationMax = deliveryCleanupExpirationMax;
    }

    @JsonProperty("deliveryCleanupCustomExpiration")
    public void setDeliveryCleanupCustomExpiration(final Boolean deliveryCleanupCustomExpiration) {
        this.deliveryCleanupCustomExpiration = deliveryCleanupCustomExpiration;
    }

    @JsonProperty("allowNoFiles")
    public void setAllowNoFiles(final Boolean allowNoFiles) {
        this.allowNoFiles = allowNoFiles;
    }

    @JsonProperty("deliveryMaxBodySize")
    public void setDeliveryMaxBodySize(final Integer deliveryMaxBodySize) {
        this.deliveryMaxBodySize = deliveryMaxBodySize;
    }

    @JsonProperty("maxUploadFileSize")
    public void setMaxUploadFileSize(final Long maxUploadFileSize) {
        this.maxUploadFileSize = maxUploadFileSize;
    }

    /**
     * Stores the array reference itself, so later changes to the caller's array show through.
     */
    @JsonProperty("fileBlackList")
    public void setFileBlackList(final String[] blackList) {
        this.fileBlackList = blackList;
    }

    @JsonProperty("addressBookEnabled")
    public void setAddressBookEnabled(final Boolean enabled) {
        this.addressBookEnabled = enabled;
    }

    @JsonProperty("allowedMimeTypes")
    public void setAllowedMimeTypes(final String[] allowedMimeTypes) {
        this.allowedMimeTypes = allowedMimeTypes;
    }
}

/*
 * Stand-in for the unserved com.amplitude.ampli package: code that the Ampli CLI generates from the
 * product's analytics tracking plan, which is not in the project. Written from the project's calls
 * (productimprovementprogram.infrastructure: PipConfiguration, RetrieveAmplitudeConfig, AmplitudeClient,
 * AmplitudeUser and the *AmpliEvent classes); it builds the events that those callers create and
 * hands them to the served Amplitude SDK (com.amplitude:java-sdk). Event names are the class names
 * split into words, property names are the builder methods in snake_case, and enum properties are
 * sent as their constant names.
 * This file: the user properties sent by Ampli.identify.
 */
package com.amplitude.ampli;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tracking plan's user properties, sent as an "$identify" event.
 */
public class Identify extends Event {
    public static final String EVENT_TYPE = "$identify";

    public enum AccountType {
        SAML,
        LDAP,
        EMAIL
    }

    public enum SecupassVersion {
        V1,
        V2,
        NONE,
        UNKNOWN
    }

    private Identify(final Map<String, Object> properties) {
        super(EVENT_TYPE, properties);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, Object> properties = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder userPermissions(final String[] userPermissions) {
            properties.put("user_permissions", listOf(userPermissions));
            return this;
        }

        public Builder accountType(final AccountType accountType) {
            properties.put("account_type", nameOf(accountType));
            return this;
        }

        public Builder hasSecumailsLicense(final boolean hasSecumailsLicense) {
            properties.put("has_secumails_license", hasSecumailsLicense);
            return this;
        }

        public Builder hasSecuroomsLicense(final boolean hasSecuroomsLicense) {
            properties.put("has_securooms_license", hasSecuroomsLicense);
            return this;
        }

        public Builder hasDefaultSubmitbox(final boolean hasDefaultSubmitbox) {
            properties.put("has_default_submitbox", hasDefaultSubmitbox);
            return this;
        }

        public Builder tfaMode(final String[] tfaMode) {
            properties.put("tfa_mode", listOf(tfaMode));
            return this;
        }

        public Builder secupassVersion(final SecupassVersion secupassVersion) {
            properties.put("secupass_version", nameOf(secupassVersion));
            return this;
        }

        public Identify build() {
            return new Identify(properties);
        }
    }
}

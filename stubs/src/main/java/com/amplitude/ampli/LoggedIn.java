/*
 * Stand-in for the unserved com.amplitude.ampli package: code that the Ampli CLI generates from the
 * product's analytics tracking plan, which is not in the project. Written from the project's calls
 * (productimprovementprogram.infrastructure: PipConfiguration, RetrieveAmplitudeConfig, AmplitudeClient,
 * AmplitudeUser and the *AmpliEvent classes); it builds the events that those callers create and
 * hands them to the served Amplitude SDK (com.amplitude:java-sdk). Event names are the class names
 * split into words, property names are the builder methods in snake_case, and enum properties are
 * sent as their constant names.
 * This file: the "Logged In" event.
 */
package com.amplitude.ampli;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user logged in.
 */
public class LoggedIn extends Event {
    public static final String EVENT_TYPE = "Logged In";

    public enum AccountType {
        SAML,
        LDAP,
        EMAIL
    }

    private LoggedIn(final Map<String, Object> properties) {
        super(EVENT_TYPE, properties);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, Object> properties = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder accountType(final AccountType accountType) {
            properties.put("account_type", nameOf(accountType));
            return this;
        }

        public Builder tfaMode(final String[] tfaMode) {
            properties.put("tfa_mode", listOf(tfaMode));
            return this;
        }

        public LoggedIn build() {
            return new LoggedIn(properties);
        }
    }
}

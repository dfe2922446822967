/*
 * Stand-in for the unserved com.amplitude.ampli package: code that the Ampli CLI generates from the
 * product's analytics tracking plan, which is not in the project. Written from the project's calls
 * (productimprovementprogram.infrastructure: PipConfiguration, RetrieveAmplitudeConfig, AmplitudeClient,
 * AmplitudeUser and the *AmpliEvent classes); it builds the events that those callers create and
 * hands them to the served Amplitude SDK (com.amplitude:java-sdk). Event names are the class names
 * split into words, property names are the builder methods in snake_case, and enum properties are
 * sent as their constant names.
 * This file: the "Account Created" event.
 */
package com.amplitude.ampli;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user account was created.
 */
public class AccountCreated extends Event {
    public static final String EVENT_TYPE = "Account Created";

    public enum AccountType {
        SAML,
        LDAP,
        EMAIL,
        UNDEFINED
    }

    /**
     * How the user came to the account.
     */
    public enum RegistrationReferrer {
        NONE,
        CREATED_BY_ADMIN,
        DATAROOM_INVITE,
        RECEIVED_DELIVERY_LEVEL_1,
        RECEIVED_DELIVERY_LEVEL_2,
        RECEIVED_DELIVERY_LEVEL_3,
        RECEIVED_DELIVERY_LEVEL_4
    }

    private AccountCreated(final Map<String, Object> properties) {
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

        public Builder registrationReferrer(final RegistrationReferrer registrationReferrer) {
            properties.put("registration_referrer", nameOf(registrationReferrer));
            return this;
        }

        public Builder dataroomId(final String dataroomId) {
            properties.put("dataroom_id", dataroomId);
            return this;
        }

        public Builder deliveryId(final String deliveryId) {
            properties.put("delivery_id", deliveryId);
            return this;
        }

        public AccountCreated build() {
            return new AccountCreated(properties);
        }
    }
}

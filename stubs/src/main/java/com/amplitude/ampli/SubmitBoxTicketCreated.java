/*
 * Stand-in for the unserved com.amplitude.ampli package: code that the Ampli CLI generates from the
 * product's analytics tracking plan, which is not in the project. Written from the project's calls
 * (productimprovementprogram.infrastructure: PipConfiguration, RetrieveAmplitudeConfig, AmplitudeClient,
 * AmplitudeUser and the *AmpliEvent classes); it builds the events that those callers create and
 * hands them to the served Amplitude SDK (com.amplitude:java-sdk). Event names are the class names
 * split into words, property names are the builder methods in snake_case, and enum properties are
 * sent as their constant names.
 * This file: the "Submit Box Ticket Created" event.
 */
package com.amplitude.ampli;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A submit box ticket was created.
 */
public class SubmitBoxTicketCreated extends Event {
    public static final String EVENT_TYPE = "Submit Box Ticket Created";

    public enum SecurityLevel {
        LEVEL1,
        LEVEL2,
        LEVEL3,
        LEVEL4
    }

    private SubmitBoxTicketCreated(final Map<String, Object> properties) {
        super(EVENT_TYPE, properties);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, Object> properties = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder createdByOwner(final boolean createdByOwner) {
            properties.put("created_by_owner", createdByOwner);
            return this;
        }

        public Builder securityLevel(final SecurityLevel securityLevel) {
            properties.put("security_level", nameOf(securityLevel));
            return this;
        }

        public Builder submitboxId(final String submitboxId) {
            properties.put("submitbox_id", submitboxId);
            return this;
        }

        public Builder submitboxTicketId(final String submitboxTicketId) {
            properties.put("submitbox_ticket_id", submitboxTicketId);
            return this;
        }

        public SubmitBoxTicketCreated build() {
            return new SubmitBoxTicketCreated(properties);
        }
    }
}

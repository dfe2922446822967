/*
 * Stand-in for the unserved com.amplitude.ampli package: code that the Ampli CLI generates from the
 * product's analytics tracking plan, which is not in the project. Written from the project's calls
 * (productimprovementprogram.infrastructure: PipConfiguration, RetrieveAmplitudeConfig, AmplitudeClient,
 * AmplitudeUser and the *AmpliEvent classes); it builds the events that those callers create and
 * hands them to the served Amplitude SDK (com.amplitude:java-sdk). Event names are the class names
 * split into words, property names are the builder methods in snake_case, and enum properties are
 * sent as their constant names.
 * This file: the base of every typed event.
 */
package com.amplitude.ampli;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A typed tracking-plan event: its name and its properties. Properties without a value are left
 * out.
 */
public class Event {
    private final String eventType;
    private final Map<String, Object> eventProperties;

    protected Event(final String eventType, final Map<String, Object> eventProperties) {
        this.eventType = Objects.requireNonNull(eventType, "eventType");
        final Map<String, Object> properties = new LinkedHashMap<>();
        eventProperties.forEach((key, value) -> {
            if (value != null) {
                properties.put(key, value);
            }
        });
        this.eventProperties = Collections.unmodifiableMap(properties);
    }

    public String getEventType() {
        return eventType;
    }

    public Map<String, Object> getEventProperties() {
        return eventProperties;
    }

    /**
     * @return the constant's name, which is what an enum property sends, or null
     */
    static String nameOf(final Enum<?> value) {
        return value == null ? null : value.name();
    }

    /**
     * @return a copy of the array as a list, which an array property sends as a JSON array, or null
     */
    static List<String> listOf(final String[] values) {
        return values == null ? null : Collections.unmodifiableList(Arrays.asList(values.clone()));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{eventType=" + eventType + ", eventProperties=" + eventProperties + "}";
    }
}

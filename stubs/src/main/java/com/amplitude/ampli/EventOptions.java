/*
 * Stand-in for the unserved com.amplitude.ampli package: code that the Ampli CLI generates from the
 * product's analytics tracking plan, which is not in the project. Written from the project's calls
 * (productimprovementprogram.infrastructure: PipConfiguration, RetrieveAmplitudeConfig, AmplitudeClient,
 * AmplitudeUser and the *AmpliEvent classes); it builds the events that those callers create and
 * hands them to the served Amplitude SDK (com.amplitude:java-sdk). Event names are the class names
 * split into words, property names are the builder methods in snake_case, and enum properties are
 * sent as their constant names.
 * This file: the per-call options of Ampli.track (session and device id).
 */
package com.amplitude.ampli;

/**
 * Options of one tracked event.
 */
public class EventOptions {
    private Long sessionId;
    private String deviceId;

    public Long getSessionId() {
        return sessionId;
    }

    public EventOptions setSessionId(final Long sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public EventOptions setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
        return this;
    }
}

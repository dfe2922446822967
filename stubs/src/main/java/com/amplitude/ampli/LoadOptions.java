/*
 * Stand-in for the unserved com.amplitude.ampli package: code that the Ampli CLI generates from the
 * product's analytics tracking plan, which is not in the project. Written from the project's calls
 * (productimprovementprogram.infrastructure: PipConfiguration, RetrieveAmplitudeConfig, AmplitudeClient,
 * AmplitudeUser and the *AmpliEvent classes); it builds the events that those callers create and
 * hands them to the served Amplitude SDK (com.amplitude:java-sdk). Event names are the class names
 * split into words, property names are the builder methods in snake_case, and enum properties are
 * sent as their constant names.
 * This file: the options of Ampli.load (environment and client).
 */
package com.amplitude.ampli;

/**
 * Options of {@link Ampli#load(LoadOptions)}.
 */
public class LoadOptions {
    private Ampli.Environment environment;
    private LoadClientOptions client;

    public Ampli.Environment getEnvironment() {
        return environment;
    }

    public LoadOptions setEnvironment(final Ampli.Environment environment) {
        this.environment = environment;
        return this;
    }

    public LoadClientOptions getClient() {
        return client;
    }

    public LoadOptions setClient(final LoadClientOptions client) {
        this.client = client;
        return this;
    }
}

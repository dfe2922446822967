/*
 * Stand-in for the unserved com.amplitude.ampli package: code that the Ampli CLI generates from the
 * product's analytics tracking plan, which is not in the project. Written from the project's calls
 * (productimprovementprogram.infrastructure: PipConfiguration, RetrieveAmplitudeConfig, AmplitudeClient,
 * AmplitudeUser and the *AmpliEvent classes); it builds the events that those callers create and
 * hands them to the served Amplitude SDK (com.amplitude:java-sdk). Event names are the class names
 * split into words, property names are the builder methods in snake_case, and enum properties are
 * sent as their constant names.
 * This file: which Amplitude SDK client Ampli sends through.
 */
package com.amplitude.ampli;

import com.amplitude.Amplitude;

/**
 * The Amplitude client for {@link Ampli#load(LoadOptions)}.
 */
public class LoadClientOptions {
    private Amplitude instance;

    public Amplitude getInstance() {
        return instance;
    }

    public LoadClientOptions setInstance(final Amplitude instance) {
        this.instance = instance;
        return this;
    }
}

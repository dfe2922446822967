/*
 * Stand-in for the unserved com.amplitude.ampli package: code that the Ampli CLI generates from the
 * product's analytics tracking plan, which is not in the project. Written from the project's calls
 * (productimprovementprogram.infrastructure: PipConfiguration, RetrieveAmplitudeConfig, AmplitudeClient,
 * AmplitudeUser and the *AmpliEvent classes); it builds the events that those callers create and
 * hands them to the served Amplitude SDK (com.amplitude:java-sdk). Event names are the class names
 * split into words, property names are the builder methods in snake_case, and enum properties are
 * sent as their constant names.
 * This file: the entry point. The tracking plan's API keys are not in the project, so API_KEY reads
 * them from the environment variables AMPLI_API_KEY_PRODUCTION and AMPLI_API_KEY_DEVELOPMENT (an
 * environment without its variable has a blank key, which the callers check with isBlank).
 */
package com.amplitude.ampli;

import com.amplitude.Amplitude;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Tracks the typed tracking-plan events through an Amplitude SDK client.
 */
public class Ampli {
    /**
     * Environments of the tracking plan.
     */
    public enum Environment {
        PRODUCTION,
        DEVELOPMENT
    }

    /** Environment variable that holds an environment's API key: the prefix plus the environment's name. */
    public static final String API_KEY_VARIABLE_PREFIX = "AMPLI_API_KEY_";

    /**
     * API key of each environment, blank where none is set.
     */
    public static final Map<Environment, String> API_KEY = readApiKeys();

    private static final Ampli INSTANCE = new Ampli();

    private volatile Amplitude client;

    public static Ampli getInstance() {
        return INSTANCE;
    }

    private static Map<Environment, String> readApiKeys() {
        final Map<Environment, String> keys = new EnumMap<>(Environment.class);
        for (final Environment environment : Environment.values()) {
            final String key = System.getenv(API_KEY_VARIABLE_PREFIX + environment.name());
            keys.put(environment, key == null ? "" : key.trim());
        }
        return Collections.unmodifiableMap(keys);
    }

    /**
     * Sets the client that the events go through: the given instance, or else the SDK's default
     * instance started with the environment's API key.
     *
     * @throws IllegalStateException if no instance is given and the environment has no API key
     */
    public void load(final LoadOptions options) {
        Objects.requireNonNull(options, "options");
        final Amplitude instance = options.getClient() == null ? null : options.getClient().getInstance();
        if (instance != null) {
            this.client = instance;
            return;
        }
        final Environment environment = options.getEnvironment() == null ? Environment.DEVELOPMENT : options.getEnvironment();
        final String apiKey = API_KEY.get(environment);
        if (apiKey.isBlank()) {
            throw new IllegalStateException("No Amplitude API key for environment " + environment
                    + " (set " + API_KEY_VARIABLE_PREFIX + environment.name() + ")");
        }
        final Amplitude defaultInstance = Amplitude.getInstance();
        defaultInstance.init(apiKey);
        this.client = defaultInstance;
    }

    /**
     * @throws IllegalStateException before {@link #load(LoadOptions)}
     */
    public Amplitude getClient() {
        final Amplitude loaded = this.client;
        if (loaded == null) {
            throw new IllegalStateException("Ampli is not loaded");
        }
        return loaded;
    }

    /**
     * Sets the user's properties (an "$identify" event).
     */
    public void identify(final String userId, final Identify identify) {
        Objects.requireNonNull(identify, "identify");
        final com.amplitude.Event event = new com.amplitude.Event(identify.getEventType(), userId);
        event.userProperties = new JSONObject(identify.getEventProperties());
        getClient().logEvent(event);
    }

    /**
     * Tracks one event of the user, with the session and device id of the options where given.
     */
    public void track(final String userId, final Event event, final EventOptions options) {
        Objects.requireNonNull(event, "event");
        final com.amplitude.Event amplitudeEvent = new com.amplitude.Event(event.getEventType(), userId);
        amplitudeEvent.eventProperties = new JSONObject(event.getEventProperties());
        if (options != null) {
            if (options.getSessionId() != null) {
                amplitudeEvent.sessionId = options.getSessionId();
            }
            if (options.getDeviceId() != null) {
                amplitudeEvent.deviceId = options.getDeviceId();
            }
        }
        getClient().logEvent(amplitudeEvent);
    }
}

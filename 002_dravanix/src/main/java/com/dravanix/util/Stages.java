package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * The stage the server runs in, such as "production" or "testing": the system property
 * "dravanix.stage", else the environment variable DRAVANIX_STAGE, else "production". It is read
 * without Spring, so that it is known before the context starts.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Stages {

    private static final String STAGE_PROPERTY = "dravanix.stage";
    private static final String STAGE_ENVIRONMENT_VARIABLE = "DRAVANIX_STAGE";
    private static final String DEFAULT_STAGE = "production";
    private static final String TESTING_STAGE = "testing";

    public static String getCurrentStage() {
        String stage = System.getProperty(STAGE_PROPERTY);
        if (stage == null || stage.isBlank()) {
            stage = System.getenv(STAGE_ENVIRONMENT_VARIABLE);
        }
        return stage == null || stage.isBlank() ? DEFAULT_STAGE : stage.trim();
    }

    /**
     * Compares ignoring case, like Spring's property conditions.
     */
    public static boolean isStage(final String stage) {
        return getCurrentStage().equalsIgnoreCase(stage);
    }

    public static boolean isTestingStage() {
        return isStage(TESTING_STAGE);
    }
}

/*
 * Serves the startupMetrics actuator endpoint, which returns the startup durations held by
 * StartupTimeMetricsTracker in milliseconds.
 */
package com.dravanix.actuator.startup;

import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.ReadOperation;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Endpoint(id = "startupMetrics")
public class StartupMetricsEndpoint {

    private final StartupTimeMetricsTracker startupTimeMetricsTracker;

    @ReadOperation
    public Map<String, Object> startupMetrics() {
        Map<String, Object> startupTimes = new HashMap<>();

        // A key is added only once its duration has been recorded. Before the ready event, the map
        // has no fullStartupTimeMillis entry, and if neither event has been seen it is empty.
        if (startupTimeMetricsTracker.getContextStartupTime() != null) {
            startupTimes.put("contextStartupTimeMillis", startupTimeMetricsTracker.getContextStartupTime().toMillis());
        }

        if (startupTimeMetricsTracker.getFullStartupTime() != null) {
            startupTimes.put("fullStartupTimeMillis", startupTimeMetricsTracker.getFullStartupTime().toMillis());
        }
        return startupTimes;
    }
}

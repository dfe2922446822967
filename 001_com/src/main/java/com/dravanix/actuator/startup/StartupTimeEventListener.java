/*
 * Passes Spring Boot's started and ready events to StartupTimeMetricsTracker. The started event
 * fires after the context refresh and the ready event fires after the runners, so the context time
 * is recorded before the full time.
 */
package com.dravanix.actuator.startup;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class StartupTimeEventListener {

    private final StartupTimeMetricsTracker startupTimeMetricsTracker;

    @EventListener
    public void handleStarted(ApplicationStartedEvent event) {
        startupTimeMetricsTracker.recordContextStartupTime(event);
    }

    @EventListener
    public void handleReady(ApplicationReadyEvent event) {
        startupTimeMetricsTracker.recordFullStartupTime(event);
    }
}

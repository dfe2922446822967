/*
 * Holds the two startup durations taken from Spring Boot lifecycle events. Each field stays null
 * until its event arrives, and the endpoint treats null as "not yet known".
 */
package com.dravanix.actuator.startup;

import java.time.Duration;

import lombok.Getter;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.stereotype.Component;

@Component
public class StartupTimeMetricsTracker {

    @Getter
    private Duration contextStartupTime;

    @Getter
    private Duration fullStartupTime;

    public void recordContextStartupTime(ApplicationStartedEvent event) {
        // This is the time from launch until the context was refreshed.
        this.contextStartupTime = event.getTimeTaken();
    }

    public void recordFullStartupTime(ApplicationReadyEvent event) {
        // This is the time from launch until the application was ready, which includes the
        // runners.
        this.fullStartupTime = event.getTimeTaken();
    }
}

/*
 * Reports startup progress as a Spring Boot actuator health check: down until
 * StartupInitializerManager has run every initializer and set its finished flag, up afterwards.
 */
package com.dravanix.server.init;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.stereotype.Component;

@Component
public class StartupInitializerHealthIndicator implements HealthIndicator {

    private StartupInitializerManager startupInitializerManager;

    @Override
    public Health health() {
        // Reports up only once all startup initializers have finished.
        if (startupInitializerManager.isFinished()) {
            return Health.up().build();
        } else {
            return Health.down().build();
        }
    }

    @Autowired
    public void setStartupInitializerManager(StartupInitializerManager startupInitializerManager) {
        this.startupInitializerManager = startupInitializerManager;
    }

}

/*
 * Wires file activity reporting: a repository over the injected EntityManager, and the named
 * InstantWrapper that the aggregation cron reads and advances as its start instant.
 */
package com.dravanix.reporting.domain.dataroom.infrastructure;

import com.dravanix.domain.commons.infrastructure.InstantWrapper;

import jakarta.persistence.EntityManager;

import java.time.Instant;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataroomFileActivityConfiguration {

    @Bean
    public DataroomFileActivityDatabaseRepository dataroomActivityDatabaseRepository(EntityManager entityManager) {
        return new DataroomFileActivityDatabaseRepository(entityManager);
    }

    @Bean(value = "aggregateFileSharedNotificationStartingFileSharedAt")
    public InstantWrapper aggregateFileSharedNotificationStartingFileSharedAt() {
        // Starts at context startup, so the first window excludes earlier shares.
        return InstantWrapper.from(Instant.now());
    }

}

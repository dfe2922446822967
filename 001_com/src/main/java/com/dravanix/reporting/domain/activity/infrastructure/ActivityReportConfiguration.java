/*
 * Spring configuration that reads the two dataroom release flags from properties and wires the
 * activity report store and service. The classification flag goes to both, so the rows the store
 * counts by range and the rows the service keeps follow the same setting; the versioning flag goes
 * only to the service.
 */
package com.dravanix.reporting.domain.activity.infrastructure;

import com.dravanix.reporting.domain.activity.application.ActivityReportService;

import jakarta.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ActivityReportConfiguration {

    /**
     * No default is given, so this property must be defined for the context to start.
     */
    @Value("${dravanix.releaseFlags.dataroom.versioning.enabled}")
    private boolean releaseFlagsDataroomVersioning;

    @Value("${dravanix.releaseFlags.dataroom.classification.enabled}")
    private boolean releaseFlagsDataroomClassification;

    @Bean
    public DataroomActivityReportDetails dataroomActivityReportDetails(EntityManager entityManager) {
        return new DataroomActivityReportDetailsDatabaseRepository(entityManager, releaseFlagsDataroomClassification);
    }

    @Bean
    public ActivityReportService activityReportService(DataroomActivityReportDetails dataroomActivityReportDetails) {
        return new ActivityReportService(dataroomActivityReportDetails, releaseFlagsDataroomVersioning, releaseFlagsDataroomClassification);
    }
}

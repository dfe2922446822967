/*
 * Registers the EntityManager-backed DataroomReportDetails implementation as a Spring bean, so
 * callers see only the interface.
 */
package com.dravanix.reporting.domain.dataroom.infrastructure;

import jakarta.persistence.EntityManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataroomReportConfiguration {

    @Bean
    public DataroomReportDetails dataroomDetails(EntityManager entityManager) {
        return new DataroomReportDetailsDatabaseRepository(entityManager);
    }

}

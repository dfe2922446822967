/*
 * Creates the dataroom report service bean from the report-details repository and the Datarooms
 * bean qualified as "datarooms", so the service class itself carries no component annotation.
 */
package com.dravanix.server.manager.report.securooms;

import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.reporting.domain.dataroom.infrastructure.DataroomReportDetails;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataroomsReportConfiguration {
    @Bean
    public DataroomsReportService dataroomsReportService(
            DataroomReportDetails dataroomReportDetails,
            @Qualifier("datarooms") Datarooms datarooms
    ) {
        // The argument order must match the field order of the service's Lombok all-args
        // constructor: details first, then datarooms.
        return new DataroomsReportService(dataroomReportDetails, datarooms);
    }
}

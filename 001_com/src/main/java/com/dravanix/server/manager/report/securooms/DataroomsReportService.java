/*
 * Implements the dataroom report contract as a thin delegate. Page queries and per-dataroom user
 * queries go to DataroomReportDetails, while the total count comes from Datarooms, so the rows and
 * the count come from two different sources.
 */
package com.dravanix.server.manager.report.securooms;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.reporting.domain.dataroom.infrastructure.DataroomReportDetail;
import com.dravanix.reporting.domain.dataroom.infrastructure.DataroomReportDetails;
import com.dravanix.reporting.domain.dataroom.infrastructure.DataroomReportUserDetail;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Pageable;

@AllArgsConstructor
public class DataroomsReportService implements IDataroomsReportService {

    private final DataroomReportDetails dataroomReportDetails;

    private final Datarooms datarooms;

    @Override
    public List<DataroomReportDetail> getDataroomReportDetails(Pageable pageable) {
        // Passes the pageable through unchanged; paging and ordering happen inside
        // findDataroomDetails.
        return dataroomReportDetails.findDataroomDetails(pageable);
    }

    @Override
    public List<DataroomReportUserDetail> getDataroomReportUsersDetail(List<DataroomId> dataroomIds) {
        return dataroomReportDetails.findDataroomUserDetails(dataroomIds);
    }

    @Override
    public long getTotalCount() {
        // Counts all datarooms, whatever page was requested.
        return datarooms.getTotalCount();
    }
}

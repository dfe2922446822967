/*
 * Defines the contract for reading dataroom report rows a page at a time, user details for a given
 * list of dataroom ids, and the total number of datarooms.
 */
package com.dravanix.server.manager.report.securooms;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.reporting.domain.dataroom.infrastructure.DataroomReportDetail;
import com.dravanix.reporting.domain.dataroom.infrastructure.DataroomReportUserDetail;

import java.util.List;

import org.springframework.data.domain.Pageable;

public interface IDataroomsReportService {

    List<DataroomReportDetail> getDataroomReportDetails(Pageable pageable);

    List<DataroomReportUserDetail> getDataroomReportUsersDetail(List<DataroomId> dataroomIds);

    long getTotalCount();
}

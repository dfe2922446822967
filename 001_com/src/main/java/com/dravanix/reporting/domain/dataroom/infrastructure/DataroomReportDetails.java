/*
 * Report data access: a pageable, sortable list of dataroom details, plus the users holding roles
 * in given datarooms.
 */
package com.dravanix.reporting.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;

import java.util.List;

import org.springframework.data.domain.Pageable;

public interface DataroomReportDetails {

    List<DataroomReportDetail> findDataroomDetails(Pageable pageable);

    List<DataroomReportUserDetail> findDataroomUserDetails(List<DataroomId> dataroomIds);

}

package com.dravanix.info;

import com.dravanix.model.IDeliveryReport;

import java.util.List;

/**
 * Read-only view of the delivery reports of one month.
 */
public interface IDeliveryReportInfo {

    long getDate();

    /**
     * The month of the reports, e.g. "03/2024".
     */
    String getFormattedDate();

    List<IDeliveryReport> getReports();
}

/*
 * Cached report object for the users report that keeps the request it was created from. updateData
 * and update have empty bodies, so the manager's data source reads the rows from that stored
 * request.
 */
package com.dravanix.server.manager.report.users;

import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;

public class UsersReportData
        extends CachedReportObject {

    /**
     * Constructor.
     *
     * @param reportRequestTransferObject the report request transfer object.
     */
    public UsersReportData(ReportRequestTransferObject reportRequestTransferObject) {
        super(reportRequestTransferObject);
        updateData();
        sort();
    }

    @Override
    protected void updateData() {
    }

    @Override
    public void update(ReportRequestTransferObject newReportRequestTransferObject) {
    }
}

/*
 * Spring component that produces the users report. createReport wraps a request in a
 * UsersReportData, and createDataSource turns that cached object into a JasperReports data source
 * built from the stored request, the user repository and the security manager.
 * setDataInReportTemplate passes the request's locale to the injected template. The column
 * metadata is built once per manager.
 */
package com.dravanix.server.manager.report.users;

import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.AbstractReportManager;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.persistence.user.JRUserReportDataSource;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.ICachedReportObject;
import com.dravanix.webui.reportmetadata.UsersReportMetaDataUtilImpl;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import net.sf.jasperreports.engine.JRDataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class UsersReportManager
        extends AbstractReportManager {
    /**
     * Built once when the manager is created and returned unchanged by getMetaData.
     */
    private final List<DynamicReportColumnDefinitionMetaData> metaData =
            UsersReportMetaDataUtilImpl.createColumnMetadata();
    @Setter(onMethod = @__({@Autowired}))
    @Getter
    private UsersReportTemplate reportTemplate;
    @Setter(onMethod = @__({@Autowired}), onParam = @__({@Qualifier("securityManager")}))
    protected ISecurityManager securityManager;

    @Override
    protected JRDataSource createDataSource(ICachedReportObject cachedObject) {
        // The cast expects the object made by createReport; any other ICachedReportObject type
        // throws ClassCastException.
        UsersReportData usersReportData = (UsersReportData) cachedObject;
        // Pageable.ofSize(1000) asks for pages of 1000 rows, and Integer.MAX_VALUE is passed as
        // the data source's further numeric argument.
        return new JRUserReportDataSource(usersReportData.getReportRequestTransferObject(),
                Pageable.ofSize(1000),
                Integer.MAX_VALUE,
                userRepository,
                securityManager);
    }

    @Override
    public CachedReportObject createReport(ReportRequestTransferObject reportRequestTransferObject) {
        return new UsersReportData(reportRequestTransferObject);
    }

    @Override
    protected List<DynamicReportColumnDefinitionMetaData> getMetaData() {
        return metaData;
    }

    @Override
    protected void setDataInReportTemplate(ICachedReportObject cachedReport) {
        // Sent as -1 together with two null arguments; only the locale is taken from the request.
        int reportHeaderSubheadingRowSpan = -1;
        CachedReportObject cachedObject = (CachedReportObject) cachedReport;
        ReportRequestTransferObject reportRequestTransferObject = cachedObject.getReportRequestTransferObject();

        getReportTemplate().setDataInReportTemplate(null,
                null,
                reportRequestTransferObject.getLocale(),
                reportHeaderSubheadingRowSpan);
    }
}

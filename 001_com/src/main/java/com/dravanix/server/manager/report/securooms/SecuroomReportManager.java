/*
 * Plugs the dataroom report into the generic report framework. createReport builds a
 * SecuroomReportData for a request, and createDataSource exposes its rows as a JasperReports bean
 * collection, so each column reads a property through a DataroomReportDataItem getter. The row
 * count comes from the aggregation service, and the column metadata comes from
 * SecuroomsReportMetaDataUtilImpl. Dependencies are injected through setters, so both fields are
 * null until Spring calls those setters.
 */
package com.dravanix.server.manager.report.securooms;

import com.dravanix.server.manager.report.generic.AbstractReportManager;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.ICachedReportObject;
import com.dravanix.webui.reportmetadata.SecuroomsReportMetaDataUtilImpl;

import java.util.List;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Log4j2
@Component
public class SecuroomReportManager extends AbstractReportManager {

    private DataroomReportAggregationService dataroomReportAggregationService;

    @Getter
    private SecuroomReportTemplate reportTemplate;

    @Override
    protected JRDataSource createDataSource(ICachedReportObject report) {
        // The cast works only for objects built by createReport; any other ICachedReportObject
        // type throws a ClassCastException.
        SecuroomReportData data = (SecuroomReportData) report;
        return new JRBeanCollectionDataSource(data.getDataroomInfos());
    }

    @Override
    public ICachedReportObject createReport(ReportRequestTransferObject reportRequestTransferObject) {
        return new SecuroomReportData(
                reportRequestTransferObject,
                this.dataroomReportAggregationService
        );
    }

    @Override
    public int getReportRowCount() {
        // Narrows the long total to int, so a count above Integer.MAX_VALUE would wrap around.
        return (int) dataroomReportAggregationService.getDataroomTotalRows();
    }

    @Override
    protected List<DynamicReportColumnDefinitionMetaData> getMetaData() {
        return SecuroomsReportMetaDataUtilImpl.createColumnMetadata();
    }

    @Autowired
    public void setDataroomReportAggregationService(DataroomReportAggregationService dataroomReportAggregationService) {
        this.dataroomReportAggregationService = dataroomReportAggregationService;
    }

    @Autowired
    public void setReportTemplate(SecuroomReportTemplate reportTemplate) {
        this.reportTemplate = reportTemplate;
    }
}

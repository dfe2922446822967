/*
 * Tailors DefaultReportController to the securooms report. The securoom report manager goes up
 * through the constructor, and the overrides supply column metadata, the sortable columns, the
 * default sort column and direction, the lookup of a user-chosen sort column and the filename
 * prefix. Every column-related answer is drawn from SecuroomsReportMetaDataUtilImpl, so that class
 * is the single place to change the report's columns.
 */
package com.dravanix.webui.controller.reports;

import com.dravanix.server.manager.report.securooms.SecuroomReportManager;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.IDynamicReportService;
import com.dravanix.service.IReportColumnMetadata;
import com.dravanix.service.ReportColumnMetadataUtils;
import com.dravanix.webui.reportmetadata.SecuroomsReportMetaDataUtilImpl;

import java.util.List;

import org.springframework.context.MessageSource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Displays the securooms report.
 */
@Controller
@RequestMapping("webui/reports/securoomsReport*")
public class SecuroomsReportController extends DefaultReportController {

	/**
	 * Standard Constructor that injects the dynamic report service, the message-source and the securoom report
	 * manager.
	 * 
	 * @param dynamicReportServiceImpl
	 * @param messageSource
	 * @param securoomReportManager
	 */
	public SecuroomsReportController(final IDynamicReportService dynamicReportServiceImpl, final MessageSource messageSource,
			final SecuroomReportManager securoomReportManager) {
		super(dynamicReportServiceImpl, messageSource, securoomReportManager);
	}

	@Override
	protected List<DynamicReportColumnDefinitionMetaData> createColumnMetadata() {
		return SecuroomsReportMetaDataUtilImpl.createColumnMetadata();
	}

	@Override
	protected List<DynamicReportColumnDefinitionMetaData> getSortingColumnsList() {
		// The sortable columns are derived by ReportColumnMetadataUtils from the full column set
		// of SecuroomsReportMetaDataUtilImpl, so a column must exist there before it can be
		// offered for sorting.
		return ReportColumnMetadataUtils.getSortingColumnsList(SecuroomsReportMetaDataUtilImpl.getColumns());
	}

	@Override
	protected boolean isDefaultSortingAscending() {
		// Returning true makes the default order ascending, which pairs with COLUMN_NAME below so
		// entries start sorted by name.
		return true;
	}

	@Override
	protected IReportColumnMetadata getDefaultColumnToSort() {
		return SecuroomsReportMetaDataUtilImpl.COLUMN_NAME;
	}

	@Override
	protected IReportColumnMetadata getUserColumnToSort(final String columnKeyName) {
		// The requested key is matched against the values() of SecuroomsReportMetaDataUtilImpl;
		// what an unknown key yields is decided by ReportColumnMetadataUtils.
		return ReportColumnMetadataUtils.getReportColumnMetadata(columnKeyName,
				SecuroomsReportMetaDataUtilImpl.values());
	}

	@Override
	protected String getFilenamePrefix() {
		return "reports.global.securooms";
	}
}

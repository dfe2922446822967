/*
 * Tailors DefaultReportController to the file activity report by passing the activity report
 * manager to the superclass and overriding three hooks: the column definitions from
 * ActivityReportMetadataUtilImpl, the default sort column and the download filename prefix.
 */
package com.dravanix.webui.controller.reports;

import com.dravanix.server.manager.report.files.ActivityReportManager;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.IDynamicReportService;
import com.dravanix.service.IReportColumnMetadata;
import com.dravanix.webui.reportmetadata.ActivityReportMetadataUtilImpl;

import java.util.List;

import org.springframework.context.MessageSource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Displays the file activity report.
 */
@Controller
@RequestMapping("webui/reports/fileActivityReport*")
public class FileActivityReportController extends DefaultReportController {
	/**
	 * Standard Constructor that injects the dynamic report service, the message source and the activity report
	 * manager.
	 * 
	 * @param dynamicReportServiceImpl
	 * @param messageSource
	 * @param activityReportManager
	 */
	public FileActivityReportController(final IDynamicReportService dynamicReportServiceImpl, final MessageSource messageSource,
			final ActivityReportManager activityReportManager) {
		// The manager is handed to the superclass together with the service and message source,
		// and this class keeps no fields of its own.
		super(dynamicReportServiceImpl, messageSource, activityReportManager);
	}

	@Override
	protected List<DynamicReportColumnDefinitionMetaData> createColumnMetadata() {
		return ActivityReportMetadataUtilImpl.createColumnMetadata();
	}

	@Override
	protected IReportColumnMetadata getDefaultColumnToSort() {
		// Rows are ordered by COLUMN2_HAPPENDAT by default; unlike the securooms report, the
		// default sort direction is not overridden here.
		return ActivityReportMetadataUtilImpl.COLUMN2_HAPPENDAT;
	}

	@Override
	protected String getFilenamePrefix() {
		// The value has the form of a message key, like the keys the other report controllers
		// resolve through messageSource, rather than display text.
		return "reports.global.file.activity";
	}
}

/*
 * Builds reports from any IAbstractReportManager, bounded by from and till timestamps and shaped
 * by column metadata. HTML comes back as a string, while CSV is written to a caller-supplied
 * stream and the cached report object is returned. Row and page counts take the manager as an
 * argument.
 */
package com.dravanix.service;

import java.io.OutputStream;
import java.util.Locale;

public interface IDynamicGenericReportService {

	String createReportHTML(IAbstractReportManager manager, Locale locale,
									int maxRows, IReportColumnMetadata report, boolean isDevelopmentProfile,
						            long fromDateTimestamp, long tillDateTimestamp);

	ICachedReportObject createReportCSV(IAbstractReportManager manager, Locale locale,
                                        OutputStream outputStream, IReportColumnMetadata metadata,
						                boolean isDevelopmentProfile, long fromDateTimestamp, long tillDateTimestamp);

	int getReportRowCount( IAbstractReportManager abstractReportManager);

	int getReportTotalPageCount(IAbstractReportManager abstractReportManager, long maxRowsReport, long webPaginationMaxPages);

}

/*
 * Report source contract covering row and page counts, default page size and HTML rendering.
 */
package com.dravanix.service;

public interface IAbstractReportManager {

	int getReportRowCount();

	int getReportTotalPageCount(long maxRowsReport, long webReportMaxPages);


	int getDefaultPageSize();

	String createHTMLReport(ICachedReportObject cachedReportObject);


}

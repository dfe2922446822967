/*
 * Base class for report data objects: it holds the request and gives defaults that subclasses may
 * override. By default data is always available, the entry count is unlimited and sort does
 * nothing.
 */
package com.dravanix.server.manager.report.caching;

import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.service.ICachedReportObject;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public abstract class CachedReportObject implements ICachedReportObject
{
	/**
	 * Marker value -1, passed to report templates when no counter applies.
	 */
	public static final int NO_COUNTER = -1;

	protected ReportRequestTransferObject reportRequestTransferObject;


	public abstract void update(ReportRequestTransferObject newReportRequestTransferObject);


	protected abstract void updateData();


	@Override
	public boolean isDataAvailable()
	{
		return true;
	}


	@Override
	public int getMaxEntries()
	{
		return Integer.MAX_VALUE;
	}


	@Override
	public void sort()
	{
		// For many report no sorting is needed.
		// Override if needed.
	}


	@Override
	public int getCurrentPage()
	{
		// Pageable page numbers start at zero, so one is added: page 0 is reported as page 1. The
		// request and its Pageable must be set, or this throws a NullPointerException.
		return reportRequestTransferObject.getPageable().getPageNumber() + 1;
	}

}

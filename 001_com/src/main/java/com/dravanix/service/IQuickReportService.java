/*
 * Builds delivery reports over a from and until timestamp range; the general variant also takes a
 * source flag, while the other two take none.
 */
package com.dravanix.service;

import com.dravanix.model.IDeliveryReport;

/**
 * This service manages delivery reports with no audit.
 */
public interface IQuickReportService extends IService {

	IDeliveryReport createDeliveryReportNoAudit(long fromDate, long untilDate, int sourceFlag);
	IDeliveryReport createOverallDeliveryReportNoAudit(long fromDate, long untilDate);
	IDeliveryReport createSubmitDeliveryReportNoAudit(long fromDate, long untilDate);

}

package com.dravanix.server.manager.report;

import com.dravanix.model.IDeliveryReport;
import com.dravanix.server.model.DeliveryReport;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.util.SecurityUtil;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of a management service which deals with any logic to generate reports.
 *
 */
@Component("quickReportManager")
public class QuickReportManagerImpl implements IQuickReportManager {

	/**
	 * These are set by Spring through the setters below and stay null until then, so the report
	 * methods cannot be used on an instance built without injection.
	 */
	private IDeliveryRepository deliveryRepository;
	private IFileNodeRepository fileNodeRepository;

	/**
	 * Tries to convert the security level to the fitting report scope (the security level divided by 10).
	 * @param securityLevel the security level of the user the report is needed for
	 * @return a fitting report scope
	 * @throws IllegalArgumentException if security value is invalid
	 */
	protected int convertSecurityLevelToReportScope(int securityLevel) {
		// Validity is decided by SecurityUtil, so this method sets no range of its own.
		if (SecurityUtil.isInvalidSecurityLevel(securityLevel)) {
			throw new IllegalArgumentException("Security level must be valid!");
		}

		// Integer division truncates, so security level 37 gives scope 3 and 30 gives scope 3 as
		// well.
		return securityLevel / 10;
	}

	/**
	 * Create a delivery report but only with {@link IDelivery}s, created by users with the given security level.
	 * @return the newly created delivery report
	 */
	@Override
	public IDeliveryReport createDeliveryReportNoAudit(long startTimestamp, long endTimestamp, int securityLevel) {
		BigInteger senders = deliveryRepository.countDistinctDeliverySendersByTimeframeAndSecurityLevelAndNoAudit(startTimestamp, endTimestamp, securityLevel);
		BigInteger recipients = deliveryRepository.countDistinctDeliveryRecipientsByTimeframeAndSecurityLevelAndNoAudit(startTimestamp, endTimestamp, securityLevel);
		BigInteger downloads = deliveryRepository.countDeliveryDownloadsByTimeframeAndSecurityLevelAndNoAudit(startTimestamp, endTimestamp, securityLevel);
		BigInteger notifySent = deliveryRepository.countByTimeframeAndSecurityLevelAndMinimumStateNotifySentAndNoAudit(startTimestamp, endTimestamp, securityLevel);

		BigInteger fileNodes = fileNodeRepository.countByTimeframeAndInDeliveriesAndNoAudit(startTimestamp, endTimestamp, securityLevel);
		BigDecimal totalSize = fileNodeRepository.sumBySizeInDeliveryAndNoAudit(startTimestamp, endTimestamp, securityLevel);

		// An invalid security level is rejected only here, after all six repository queries have
		// run. longValue() keeps only the low 64 bits of each count and drops any fraction of
		// totalSize.
		return new DeliveryReport(startTimestamp, endTimestamp, convertSecurityLevelToReportScope(securityLevel), senders.longValue(), recipients.longValue(), downloads.longValue(), notifySent.longValue(), fileNodes.longValue(), totalSize.longValue());
	}

	/**
	 * Creates a new overall delivery report.
	 * @return the newly created overall delivery report
	 */
	@Override
	public IDeliveryReport createOverallDeliveryReportNoAudit(long startTimestamp, long endTimestamp) {
		BigInteger senders = deliveryRepository.countDistinctDeliverySendersByTimeframeAndNoAudit(startTimestamp, endTimestamp);
		BigInteger recipients = deliveryRepository.countDistinctDeliveryRecipientsByTimeframeAndNoAudit(startTimestamp, endTimestamp);
		BigInteger downloads = deliveryRepository.countDeliveryDownloadsByTimeframeAndNoAudit(startTimestamp, endTimestamp);
		BigInteger notifySent = deliveryRepository.countByTimeframeAndMinimumStateNotifySentAndNoAudit(startTimestamp, endTimestamp);

		BigInteger fileNodes = fileNodeRepository.countByTimeframeAndInDeliveriesAndNoAudit(startTimestamp, endTimestamp);
		BigDecimal totalSize = fileNodeRepository.sumBySizeInDeliveryAndNoAudit(startTimestamp, endTimestamp);

		// The scope is the fixed value 10 here rather than one derived from a security level.
		return new DeliveryReport(startTimestamp, endTimestamp, 10, senders.longValue(), recipients.longValue(), downloads.longValue(), notifySent.longValue(), fileNodes.longValue(), totalSize.longValue());
	}

	/**
	 * Creates a report for all submitted deliveries.
	 * @return a delivery report containing stats for submitted deliveries
	 */
	@Override
	public IDeliveryReport createSubmitDeliveryReportNoAudit(long startTimestamp, long endTimestamp) {
		BigInteger submitDeliveries = deliveryRepository.countSubmitDeliveriesByTimeframeAndNoAudit(startTimestamp, endTimestamp);

		BigInteger fileNodes = fileNodeRepository.countByTimeframeAndInSubmitDeliveriesAndNoAudit(startTimestamp, endTimestamp);
		BigDecimal totalSize = fileNodeRepository.sumBySizeInSubmitDeliveriesAndNoAudit(startTimestamp, endTimestamp);

		// The sender, recipient and download fields are -1 because this report does not count
		// them. The submitted delivery count goes in the position that notifySent takes in the
		// other reports, and the scope is fixed at 20.
		return new DeliveryReport(startTimestamp, endTimestamp, 20, -1, -1, -1, submitDeliveries.longValue(), fileNodes.longValue(), totalSize.longValue());
	}
	/**
	 * @param deliveryRepository the deliveryRepository to set
	 */
	@Autowired
	public void setDeliveryRepository(IDeliveryRepository deliveryRepository) {
		this.deliveryRepository = deliveryRepository;
	}

	/**
	 * @param fileNodeRepository the fileNodeRepository to set
	 */
	@Autowired
	public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
		this.fileNodeRepository = fileNodeRepository;
	}
}

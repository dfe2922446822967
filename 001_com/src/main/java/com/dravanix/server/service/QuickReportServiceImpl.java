/*
 * Builds delivery reports for user administrators over a timestamp range: for one security level,
 * for all deliveries, or for submit deliveries. Each method is a single call to the quick report
 * manager under ROLE_USER_ADMIN. The NoAudit methods carry that name from the manager methods they
 * call, and this class adds no checking of the range or the level.
 */
package com.dravanix.server.service;

import com.dravanix.model.IDeliveryReport;
import com.dravanix.server.manager.report.IQuickReportManager;
import com.dravanix.service.IQuickReportService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link IQuickReportService} which delegates all calls to {@link IQuickReportManager}.
 *
 */
@Service
@Component("quickReportService")
public class QuickReportServiceImpl implements IQuickReportService {

    private IQuickReportManager quickReportManager;

    /* (non-Javadoc)
     * @see com.dravanix.service.IQuickReportService#createDeliveryReportNoAudit(long, long, int)
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public IDeliveryReport createDeliveryReportNoAudit(long startTimestamp, long endTimestamp, int securityLevel) {
        return this.quickReportManager.createDeliveryReportNoAudit(startTimestamp, endTimestamp, securityLevel);
    }

    /* (non-Javadoc)
     * @see com.dravanix.service.IQuickReportService#createOverallDeliveryReportNoAudit(long, long)
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public IDeliveryReport createOverallDeliveryReportNoAudit(long startTimestamp, long endTimestamp) {
        return this.quickReportManager.createOverallDeliveryReportNoAudit(startTimestamp, endTimestamp);
    }

	@Override
	@PreAuthorize("hasRole('ROLE_USER_ADMIN')")
	public IDeliveryReport createSubmitDeliveryReportNoAudit(long startTimestamp, long endTimestamp) {
		return this.quickReportManager.createSubmitDeliveryReportNoAudit(startTimestamp, endTimestamp);
	}

	/**
	 * The setter is denied to every caller through the secured proxy, yet autowiring still fills
	 * the manager field on the bean.
	 */
	@PreAuthorize("denyAll")
    @Autowired
    public void setQuickReportManager(IQuickReportManager quickReportManager) {
        this.quickReportManager = quickReportManager;
    }
}

/*
 * JasperReports data source for the delivery report. It pages through deliveries in the same way
 * as the non-optimized variant but does the conversion once per page instead of once per field.
 * `nextPage` selects the page of `IDelivery` entities, by date range and access groups and, if
 * given, by address. It then passes the whole slice to the delivery manager, which returns report
 * entities for that page. Field reads then work directly on the stored entry, with no further
 * conversion.
 */
package com.dravanix.secumails.domain.protocol.infrastructure;

import com.dravanix.model.IDelivery;
import com.dravanix.server.info.DeliveryInfoReportEntity;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.persistence.datasource.JRAbstractSpringDataSource;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

public class JRPageableOptimizedDeliveryReportDataSource extends JRAbstractSpringDataSource<DeliveryInfoReportEntity> {
    ReportRequestTransferObject reportRequestTransferObject;
    private final IDeliveryRepository deliveryRepository;
    private final IDeliveryManager deliveryManager;
    private final ISecurityManager securityManager;
    private final String loggedInUserUuid;

    public JRPageableOptimizedDeliveryReportDataSource(ReportRequestTransferObject reportRequestTransferObject, String loggedInUserUuid, Pageable pageable, int maxCounter, IDeliveryRepository deliveryRepository, IDeliveryManager deliveryManager, ISecurityManager securityManager) {
        super(pageable, maxCounter);
        this.reportRequestTransferObject = reportRequestTransferObject;
        this.loggedInUserUuid = loggedInUserUuid;
        this.deliveryRepository = deliveryRepository;
        this.deliveryManager = deliveryManager;
        this.securityManager = securityManager;
        // Called last, so that `nextPage`, if reached from here, finds all collaborators assigned.
        moveFirst();
    }

    @Override
    protected Slice<DeliveryInfoReportEntity> nextPage() {
        var groupsLoggedInUserHasNoAccessOn = securityManager.getGroupsLoggedInUserHasNoAccessOn();
        var groupsLoggedInUserHasRestrictedAccessOn = securityManager.getGroupsLoggedInUserHasRestrictedAccessOn();

        // The raw delivery page is only an intermediate result. What this method returns is the
        // converted slice.
        Slice<IDelivery> deliveryInfoSlice;
        if (reportRequestTransferObject.getUserEmails().isEmpty())
            deliveryInfoSlice = deliveryRepository.findAllByCreatedDateBetweenAndRecipientIsNotNull(
                reportRequestTransferObject.getStartDate(), reportRequestTransferObject.getEndDate(), groupsLoggedInUserHasNoAccessOn, groupsLoggedInUserHasRestrictedAccessOn, loggedInUserUuid, getCurrentPageable());
        else {
            // The address filter takes the first element of the non-empty `getUserEmails()`
            // collection.
            deliveryInfoSlice = deliveryRepository.findAllByCreatedDateBetweenAndAnyAddressContains(
                reportRequestTransferObject.getStartDate(), reportRequestTransferObject.getEndDate(),
                reportRequestTransferObject.getUserEmails().stream().findFirst().get(),
                groupsLoggedInUserHasNoAccessOn,
                groupsLoggedInUserHasRestrictedAccessOn, loggedInUserUuid, getCurrentPageable());

        }
        // Converts the whole page in one call. The same pageable is passed along with the slice.
        return deliveryManager.findDeliveryInfoReportEntities(deliveryInfoSlice, getCurrentPageable());
    }

    /**
     * The entry is already a report entity, so it is returned as is, without building a new object
     * for each field read.
     */
    protected DeliveryInfoReportEntity getCurrentDeliveryInfo() {
        return getCurrentEntry();
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        return getFieldValue(getCurrentDeliveryInfo(), jrField);
    }
}

/*
 * JasperReports data source that pages through deliveries for a report, one Spring Data `Slice` at
 * a time. `nextPage` fetches the next page of `IDelivery` entities from the repository. Each query
 * is limited by the report's date range and by the logged-in user's access groups. When the
 * request names user addresses, the query is also limited by address. Field values are read from a
 * delivery info object, which is built from the current entry each time a field is requested.
 */
package com.dravanix.secumails.domain.protocol.infrastructure;

import com.dravanix.info.IDeliveryInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.persistence.datasource.JRAbstractSpringDataSource;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

public class JRPageableDeliveryReportDataSource extends JRAbstractSpringDataSource<IDelivery> {
    ReportRequestTransferObject reportRequestTransferObject;
    private final IDeliveryRepository deliveryRepository;
    private final IDeliveryManager deliveryManager;
    private final ISecurityManager securityManager;
    private final String loggedInUserUuid;

    public JRPageableDeliveryReportDataSource(ReportRequestTransferObject reportRequestTransferObject, String loggedInUserUuid, Pageable pageable, int maxCounter, IDeliveryRepository deliveryRepository, IDeliveryManager deliveryManager, ISecurityManager securityManager) {
        super(pageable, maxCounter);
        this.reportRequestTransferObject = reportRequestTransferObject;
        this.loggedInUserUuid = loggedInUserUuid;
        this.deliveryRepository = deliveryRepository;
        this.deliveryManager = deliveryManager;
        this.securityManager = securityManager;
        // Runs only after every field is assigned, so any page load it triggers through `nextPage`
        // sees the repository, managers and request already set.
        moveFirst();
    }

    @Override
    protected Slice<IDelivery> nextPage() {
        // The group lists are fetched again for every page, so each page uses the access state
        // that holds at the time it is read.
        var groupsLoggedInUserHasNoAccessOn = securityManager.getGroupsLoggedInUserHasNoAccessOn();
        var groupsLoggedInUserHasRestrictedAccessOn = securityManager.getGroupsLoggedInUserHasRestrictedAccessOn();

        // If no address is given, the query returns all deliveries in the date range that have a
        // recipient.
        if (reportRequestTransferObject.getUserEmails().isEmpty())
            return deliveryRepository.findAllByCreatedDateBetweenAndRecipientIsNotNull(
                reportRequestTransferObject.getStartDate(), reportRequestTransferObject.getEndDate(), groupsLoggedInUserHasNoAccessOn, groupsLoggedInUserHasRestrictedAccessOn, loggedInUserUuid, getCurrentPageable());
        else {
            // Only the first element of `getUserEmails()` is passed as the address filter. `get()`
            // cannot fail here because the branch is only reached when the collection is not
            // empty.
            return deliveryRepository.findAllByCreatedDateBetweenAndAnyAddressContains(
                reportRequestTransferObject.getStartDate(), reportRequestTransferObject.getEndDate(),
                reportRequestTransferObject.getUserEmails().stream().findFirst().get(),
                groupsLoggedInUserHasNoAccessOn,
                groupsLoggedInUserHasRestrictedAccessOn, loggedInUserUuid, getCurrentPageable());
        }
    }

    /**
     * Builds a fresh info object on every call. A report row with three fields therefore calls
     * `createDeliveryInfo` three times for the same entry.
     */
    protected IDeliveryInfo getCurrentDeliveryInfo() {
        return deliveryManager.createDeliveryInfo(getCurrentEntry());
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        return getFieldValue(getCurrentDeliveryInfo(), jrField);
    }
}

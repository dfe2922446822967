/*
 * Puts security checks on REST delivery operations and passes them to the REST delivery manager.
 * These operations commit an uploaded delivery, commit a download, create a delivery together with
 * an authorized upload ticket, and parse recipient strings. A newly created delivery is mapped by
 * the inherited assembler into a DeliveryShare before it is returned.
 */
package com.dravanix.server.service;

import com.dravanix.model.IDeliveryShare;
import com.dravanix.server.manager.delivery.RestDeliveryManager;
import com.dravanix.server.manager.transfer.AbstractRestService;
import com.dravanix.server.model.DeliveryShare;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of {@link IRestDeliveryService} which delegates to {@link RestDeliveryManager}.
 */
@Service
@Deprecated
public class RestDeliveryService extends AbstractRestService implements IRestDeliveryService {

    @Autowired
    private RestDeliveryManager restDeliveryManager;

    @Override
    @PreAuthorize("hasAnyRole('ROLE_SUBMITTER', 'ROLE_SENDER') AND checkParam('accessNodePermissionChecker')")
    public void commitDelivery(String deliveryShareUuid, String clientIdentifier) throws Exception {
        // The caller needs the sender or submitter role, and the accessNodePermissionChecker must
        // also accept the parameters. Exceptions from the manager about the delivery's state reach
        // the caller unchanged.
        restDeliveryManager.commitDelivery(deliveryShareUuid, clientIdentifier);
    }

    @Override
    public void commitDeliveryDownload(final String deliveryShareUuid, final String callingAgent) throws Exception {
        restDeliveryManager.commitDeliveryDownload(deliveryShareUuid, callingAgent);
    }

    @Override
    public IDeliveryShare createDelivery(String subject, String message, int securityLevel, String recipients,
                                         int daysTillExpired, boolean isSecuFormDelivery) {
        // Always throws UnsupportedOperationException, so callers must create deliveries through
        // the upload-ticket variant or the manager.
        throw new UnsupportedOperationException("See deprecation message. Use manager.");
    }

    @Override
    @PreAuthorize("hasRole('ROLE_SENDER')")
    @Transactional
    public IDeliveryShare createDeliveryAndAuthorizeUploadTicket(String subject, String message, int securityLevel, String recipients,
                                                                 int daysTillExpired, String namespace) throws Exception {
        IDeliveryShare rawDelivery = restDeliveryManager.createDeliveryAndAuthorizeUploadTicket(subject, message, securityLevel,
                recipients, daysTillExpired, namespace);
        // getAssembler comes from AbstractRestService and converts the manager's IDeliveryShare
        // into the DeliveryShare model class returned to the caller.
        return getAssembler().map(rawDelivery, DeliveryShare.class);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_SENDER')")
    public List<String> parseRecipientAddresses(final String recipients) {
        return restDeliveryManager.parseRecipientAddresses(recipients);
    }

    /**
     * Both accessors are denied through the proxy, and the field itself is filled by field
     * autowiring.
     */
    @PreAuthorize("denyAll")
    public RestDeliveryManager getRestDeliveryManager() {
        return restDeliveryManager;
    }

    @PreAuthorize("denyAll")
    public void setRestDeliveryManager(RestDeliveryManager restDeliveryManager) {
        this.restDeliveryManager = restDeliveryManager;
    }
}

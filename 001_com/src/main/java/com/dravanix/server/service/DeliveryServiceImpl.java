/*
 * Exposes delivery operations as a Spring service and hands each call to the delivery manager.
 * Every method carries a Spring Security @PreAuthorize rule that pairs roles with checkParam
 * checks, and the rule is evaluated before the body runs. Arguments typed by model interfaces are
 * mapped with the DTO assembler to the server model classes before the manager sees them. Results
 * are mapped back to DTO classes before they are returned. Every method that maps a result is
 * @Transactional, so the manager call and the mapping run in one transaction.
 */
package com.dravanix.server.service;

import com.dravanix.dto.DeliveryDTO;
import com.dravanix.dto.DeliveryInfoDTO;
import com.dravanix.dto.DeliveryShareDTO;
import com.dravanix.info.IDeliveryInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUser;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.model.Delivery;
import com.dravanix.server.model.DeliveryShare;
import com.dravanix.server.model.User;
import com.dravanix.service.IDeliveryService;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of Delivery service.<br>
 */
@Component("deliveryService")
public class DeliveryServiceImpl implements IDeliveryService {

    /** Delivery manager. */
    private IDeliveryManager deliveryManager;

    /** Dto assembler. */
    private DTOAssembler assembler;

    /**
     * Needs only the anonymous role, with no parameter check. The delivery UUID, date, client IP
     * and disclaimer hash go to the manager unchanged, and no transaction is declared here.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public void attachDisclaimerInformationToDelivery(String deliveryUuid, Date currentDate, String userIP, String disclaimerHash) {

        deliveryManager.attachDisclaimerInformationToDelivery(deliveryUuid, currentDate, userIP, disclaimerHash);
    }

    /**
     * The count is the manager's int, returned as is. The state code is forwarded without any
     * range check, here and in the search-pattern count below.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    public int countDeliveriesByLoggedInUser(int state) {

        return deliveryManager.countDeliveriesByLoggedInUser(state);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    public int countDeliveriesBySearchPattern(String searchPattern, int state) {

        return deliveryManager.countDeliveriesBySearchPattern(searchPattern, state);
    }

    /**
     * Needs a UI user who also passes the owner share check. It returns a long count, where the
     * other two counts return an int.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_UI_USER') and checkParam('ownerAccessSharePermissionChecker')")
    public long countDeliveriesOfShare(String deliveryShareUuid) {

        return deliveryManager.countDeliveriesOfShare(deliveryShareUuid);
    }

    /**
     * Open to the anonymous role when either the recipient delivery check or the sender delivery
     * check passes.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS') and (checkParam('recipientAccessDeliveryPermissionChecker') or "
            + "checkParam('senderAccessDeliveryPermissionChecker'))")
    @Transactional
    public IDeliveryInfo createDeliveryInfo(IDelivery delivery) {

        // The manager receives a server Delivery, not whatever IDelivery implementation the caller
        // sent. The info it returns is mapped to DeliveryInfoDTO inside the same transaction.
        IDelivery mappedinstance = assembler.map(delivery, Delivery.class);
        IDeliveryInfo deliveryInfo = deliveryManager.createDeliveryInfo(mappedinstance);
        return assembler.map(deliveryInfo, DeliveryInfoDTO.class);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_UI_USER') and checkParam('ownerAccessSharePermissionChecker')")
    @Transactional
    public List<IDeliveryInfo> createDeliveryInfos(IDeliveryShare share) {

        // The share is mapped to the server DeliveryShare model first. Each info in the manager's
        // list is then mapped to DeliveryInfoDTO.
        IDeliveryShare mappedInstance = assembler.map(share, DeliveryShare.class);
        List<IDeliveryInfo> infos = deliveryManager.createDeliveryInfos(mappedInstance);
        return assembler.mapCollectionToSourceCollectionType(infos, DeliveryInfoDTO.class);
    }

    /**
     * There are two ways in: a UI user who owns the share, or the anonymous role when the
     * add-as-recipient check passes. The addresses arrive as one string and go to the manager
     * unparsed. Any exception the manager throws propagates to the caller.
     */
    @Override
    @PreAuthorize("(hasRole('ROLE_UI_USER') and checkParam('ownerAccessSharePermissionChecker')) or "
            + "(hasRole('ROLE_ANONYMOUS') and checkParam('addAsRecipientPermissionChecker'))")
    @Transactional
    public Set<IDelivery> deliver(String deliveryShareUuid, String recipientAddresses) throws Exception {

        Set<IDelivery> deliveries = deliveryManager.deliver(deliveryShareUuid, recipientAddresses);
        return assembler.mapCollectionToSourceCollectionType(deliveries, DeliveryDTO.class);

    }

    /**
     * This overload takes a boolean instead of addresses. It needs a UI user who passes the sender
     * delivery check rather than the owner share check, and it forwards the flag to the manager.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_UI_USER') and checkParam('senderAccessDeliveryPermissionChecker')")
    @Transactional
    public Set<IDelivery> deliver(String shareUuid, boolean suppressServerNotification) throws Exception {

        Set<IDelivery> deliveries = deliveryManager.deliver(shareUuid, suppressServerNotification);
        return assembler.mapCollectionToSourceCollectionType(deliveries, DeliveryDTO.class);

    }

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS') and (checkParam('recipientAccessDeliveryPermissionChecker') or "
            + "checkParam('senderAccessDeliveryPermissionChecker'))")
    @Transactional
    public IDelivery findDeliveryByDeliveryShareUuidAndRecipient(String shareUuid, IUser recipient) {

        // The recipient is forwarded as received, without mapping to the server User model.
        // findDeliveryUuidByDeliveryShareUuidAndRecipientOrSender below does map it.
        IDelivery delivery = deliveryManager.findDeliveryByDeliveryShareUuidAndRecipient(shareUuid, recipient);
        return assembler.map(delivery, DeliveryDTO.class);
    }

    /**
     * The node access check is the only rule here; no role is required.
     */
    @Override
    @PreAuthorize("checkParam('accessNodePermissionChecker')")
    @Transactional
    public IDelivery findDeliveryFromShareByLoggedInUser(String deliveryShareUuid) {

        IDelivery delivery = deliveryManager.findDeliveryFromShareByLoggedInUser(deliveryShareUuid);
        return assembler.map(delivery, DeliveryDTO.class);
    }

    /**
     * Receivers and senders are admitted through the node access check, and submitters through the
     * submit-node check. Passing either branch grants access.
     */
    @Override
    @PreAuthorize("(hasAnyRole('ROLE_RECEIVER','ROLE_SENDER') and checkParam('accessNodePermissionChecker')) "
            + "or (hasRole('ROLE_SUBMITTER') and checkParam('accessSubmitNodePermissionChecker'))")
    @Transactional
    public IDeliveryShare findDeliveryShareByUuid(String shareUuid) {

        IDeliveryShare deliveryShare = deliveryManager.findDeliveryShareByUuid(shareUuid);
        return assembler.map(deliveryShare,
                DeliveryShareDTO.class);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public String findDeliveryUuidByDeliveryShareUuidAndRecipientOrSender(String shareUuid, IUser recipientOrSender) {

        // The user is mapped to the server User model before the lookup. Only a UUID string comes
        // back, so neither result mapping nor a transaction is declared.
        IUser mappedUser = assembler.map(recipientOrSender, User.class);
        return deliveryManager.findDeliveryUuidByDeliveryShareUuidAndRecipientOrSender(shareUuid, mappedUser);
    }

    /**
     * Requires both the 'config.group.secupass' role and ROLE_UI_USER. Each delivery in the set is
     * mapped to DeliveryDTO.
     */
    @Override
    @PreAuthorize("hasRole('config.group.secupass') and hasRole('ROLE_UI_USER')")
    @Transactional
    public Set<IDelivery> findRedistributablePendingEncryptedDeliveries() {
        Set<IDelivery> deliveries = deliveryManager.findRedistributablePendingEncryptedDeliveries();
        return assembler.mapCollectionToSourceCollectionType(deliveries, DeliveryDTO.class);
    }

    /**
     * The security-level lookups, for a share or for the share behind a delivery, need only the
     * anonymous role. They return the manager's int unchanged.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public int findSecurityLevelOfDeliveryShare(String deliveryShareUuid) {
        return deliveryManager.findSecurityLevelOfDeliveryShare(deliveryShareUuid);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public int findSecurityLevelOfDeliveryShareByDelivery(String deliveryUuid) {
        return deliveryManager.findSecurityLevelOfDeliveryShareByDelivery(deliveryUuid);
    }

    /**
     * This availability check and the two recipient checks below take only a delivery UUID. They
     * rely on the anonymous role alone, with no parameter check.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public boolean isDeliveryAvailable(String deliveryUuid) {

        return deliveryManager.isDeliveryAvailable(deliveryUuid);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public boolean isRecipientEnabled(String deliveryUuid) {

        return deliveryManager.isRecipientEnabled(deliveryUuid);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public boolean isRecipientRegistered(String deliveryUuid) {

        return deliveryManager.isRecipientRegistered(deliveryUuid);
    }

    /**
     * Forwards the address together with the delivery UUID. As with the checks above, only the
     * anonymous role is required.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public boolean isSenderRecipient(String deliveryUuid, String recipientAddress) {

        return deliveryManager.isSenderRecipient(deliveryUuid, recipientAddress);
    }

    /**
     * Beyond the anonymous role, this also requires the recipient delivery check. The
     * containsFiles flag is forwarded unchanged.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS') and checkParam('recipientAccessDeliveryPermissionChecker') ")
    public void markDeliveryRead(String messageUuid, boolean containsFiles) {

        deliveryManager.markDeliveryRead(messageUuid, containsFiles);
    }

    /**
     * Only a UI user who passes the sender delivery check may trigger the notification. Exceptions
     * from the manager propagate.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_UI_USER') and checkParam('senderAccessDeliveryPermissionChecker')")
    public void sendDeliveryNotification(String deliveryUuid) throws Exception {

        deliveryManager.sendDeliveryNotification(deliveryUuid);
    }

    @Autowired
    @PreAuthorize("denyAll")
    public void setAssembler(DTOAssembler assembler) {
        this.assembler = assembler;
    }

    /**
     * @param deliveryManager
     *            the deliveryManager to set.
     */
    @Autowired
    @PreAuthorize("denyAll")
    public void setDeliveryManager(IDeliveryManager deliveryManager) {

        this.deliveryManager = deliveryManager;
    }
}

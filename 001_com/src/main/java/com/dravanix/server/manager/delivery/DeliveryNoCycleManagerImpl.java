/*
 * Looks up, creates, notifies, changes the state of and deletes single deliveries, working through
 * repositories and the state, share and notification services. Creating a delivery saves it,
 * publishes a feature event chosen by the share's security level, and adds it to the share.
 * Sending checks the state, may notify the recipient, and raises the state to 10 but never lowers
 * it. Deleting removes the access descriptors when the share is at level 30, then the download
 * tickets, then the share's reference to the delivery, then the entity itself.
 */
package com.dravanix.server.manager.delivery;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IMessage;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISender;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.NotifyAboutNewDeliveryService;
import com.dravanix.server.event.feature.FeatureServerEvent;
import com.dravanix.server.event.feature.IFeatureServerEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.i18n.IMessageLocaleResolverManager;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.state.IStateManager;
import com.dravanix.server.model.Delivery;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.misc.IAccessDescriptorRepository;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.ticket.IDownloadTicketRepository;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.util.Assert;
import com.dravanix.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Log4j2
@RequiredArgsConstructor
@Component("deliveryNoCycleManager")
public class DeliveryNoCycleManagerImpl implements IDeliveryNoCycleManager {

    private final IDeliveryRepository deliveryRepository;
    private final IDeliveryShareRepository deliveryShareRepository;
    private final NotifyAboutNewDeliveryService notifyAboutNewDeliveryService;
    private final IStateManager stateManager;
    private final IDownloadTicketRepository downloadTicketRepository;
    private final IAccessDescriptorRepository accessDescriptorRepository;
    private final IMessageLocaleResolverManager messageLocaleResolverManager;
    private final IServerEventPublisher serverEventPublisher;
    private final IShareManager shareManager;

    @Override
    public Set<IDelivery> findRedistributablePendingEncryptedDeliveriesForUser(String senderUuid) {
        // Copying the repository result into a HashSet drops entries that are equal under equals
        // and loses the list order.
        var deliveries = deliveryRepository.findAllBySenderUuidAndPendingRedistributableEncrypted(senderUuid);

        return new HashSet<>(deliveries);
    }

    @Override
    public IDeliveryShare findDeliveryShareByDelivery(final String deliveryUuid) {
        return deliveryShareRepository.findByDeliveryUuid(deliveryUuid);
    }

    @Override
    public IDelivery findDeliveryByUuid(final String deliveryUuid) {
        Assert.notNullOrEmpty(deliveryUuid, "Delivery uuid may not be null or empty!");

        return deliveryRepository.findByUuid(deliveryUuid);
    }


    @Transactional
    @Override
    public void sendPendingConfidentialDeliveries(String userUuid) {
        Assert.notNullOrEmpty(userUuid, "Recipient user uuid must not be null or empty!");

        var deliveries = findPendingConfidentialDeliveryTemplateByRecipient(userUuid);

        log.debug("Sending pending confidential delivery for recipient [{}]", userUuid);

        // Each found delivery goes through sendDelivery with notifications enabled, so closed ones
        // are skipped and the others are moved to state 10.
        deliveries.forEach(pendingDelivery -> sendDelivery(pendingDelivery, false));
    }

    @Transactional
    @Override
    public void sendDelivery(IDelivery delivery, boolean suppressServerNotification) {

        try {
            // checkDeliveryState signals a state of 50 or higher by throwing; catching it here
            // turns that into a logged skip, so a closed delivery is neither notified nor changed.
            checkDeliveryState(delivery);
        } catch (IllegalStateException exception) {
            log.error("Delivery [{}] is already closed. Skipping sending notification.", delivery.getUuid());

            return;
        }

        if (!suppressServerNotification) {
            log.debug("Triggering new delivery notification for delivery [{}]", delivery.getUuid());
            // Passing false still lets the notification be skipped inside, for a closed delivery
            // or an anonymous sender.
            sendNewDeliveryNotification(delivery, false);
        } else {
            String recipientAddress = delivery.getRecipient() == null ? "n/a" : delivery.getRecipient().getAddress();
            log.info("Skipping sending notification for delivery [{}] to recipient '{}'", delivery.getUuid(),
                     recipientAddress);
        }

        // Runs whether or not a notification went out, so suppressed deliveries are also raised to
        // state 10 unless they are already at or above it.
        changeStateToNotifySent(delivery);
    }

    @Override
    public void sendNewDeliveryNotification(IDelivery delivery, boolean suppressServerNotification) {
        boolean isClosed = delivery.getState() >= 50;
        ISender sender = delivery.getSender();
        // A missing sender, or the fixed anonymous placeholder address compared without regard to
        // case, counts as anonymous and gets no notification.
        boolean isAnonymousSender = sender == null ||
                                    "anonymous@localhost.com".equalsIgnoreCase(sender.getAddress());

        // Notifies only when all three conditions hold. For example, an open delivery from a named
        // sender with suppression off is notified and then raised to state 10, while any single
        // failing condition only logs.
        if (!suppressServerNotification && !isClosed && !isAnonymousSender) {
            notifyAboutNewDeliveryService.notifyAboutNewDelivery(delivery);

            changeStateToNotifySent(delivery);
        } else {
            log.info("Skipping sending new delivery notification for delivery '{}' with state '{}'. Anonymous sender?: {}",
                     delivery.getUuid(), delivery.getState(), isAnonymousSender);
        }
    }

    @Override
    public void checkDeliveryState(IDelivery delivery) {
        // A delivery which is at least closed, should not be notified to the recipient.
        if (delivery.getState() >= 50) {
            // Thrown for any state of 50 or above; sendDelivery relies on this exception to skip
            // the delivery.
            throw new IllegalStateException("Cannot send delivery notification since delivery is closed [state: " +
                                            delivery.getState() + "]!");
        }
    }

    @Override
    public void changeStateToNotifySent(IDelivery delivery) {
        int currentDeliveryState = delivery.getState();
        // State only moves upward here: from 0 it goes to 10, while a state of 10, 20 or higher
        // only logs a warning and stays unchanged.
        int desiredDeliveryState = 10;
        if (currentDeliveryState < desiredDeliveryState) {
            stateManager.transitionTo(delivery, desiredDeliveryState);
        } else {
            log.warn("Delivery [{}] is already in state '{}'. Skipping change to lower state '{}'",
                     delivery.getUuid(), currentDeliveryState, desiredDeliveryState);
        }
    }

    @Transactional
    @Override
    public void deleteDeliveriesByRecipient(final IUser recipient) {
        log.debug("Deletion of deliveries for recipient '{}' triggered...", recipient.getAddress());
        // Deliveries are matched by the recipient's address, and each one goes through the full
        // deleteDelivery sequence.
        List<IDelivery> deliveries = deliveryRepository.findAllByRecipientAddress(recipient.getAddress());
        // A null result logs a warning; an empty list simply deletes nothing.
        if (deliveries != null) {
            deliveries.forEach(this::deleteDelivery);
        } else {
            log.warn("Can not delete deliveries by recipient '{}', because no deliveries are found.",
                     recipient.getAddress());
        }
    }

    @Transactional
    @Override
    public void deleteDelivery(final IDelivery delivery) {
        IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
        log.info("Deleting delivery with uuid [{}] by user {}", delivery.getUuid(),
                 StringUtil.createUserLogIdentifier(loggedInUser));

        // finds the corresponding delivery share, that can be null!
        IDeliveryShare deliveryShare = deliveryShareRepository.findByDeliveriesContaining(delivery);

        // Access descriptors are removed only when the delivery's share is at security level 30;
        // the null check covers a delivery with no share.
        if (deliveryShare != null && deliveryShare.getSecurityLevel() == 30) {
            deleteAccessDescriptorsForMessage(delivery);
        }

        //  delete download tickets
        deleteDownloadTicketsByDelivery(delivery);

        // delete the delivery within the share
        if (deliveryShare != null) {
            // Removing the delivery from the share's collection before deleting the entity keeps
            // the share from referencing a deleted delivery.
            deliveryShare.getDeliveries().remove(delivery);
        }

        // delete the delivery at top level (the actual entity of IDelivery)
        deliveryRepository.delete((Delivery) delivery);

    }

    @Override
    public int deleteAllDownloadTicketsByDelivery(final IDelivery delivery) {
        // Threshold 0 selects the delivery's tickets whose state is zero or higher; the result is
        // the number of deleted tickets.
        return downloadTicketRepository.deleteAllByDeliveryUuidAndStateGreaterThanEqual(delivery.getUuid(), 0);
    }

    @Transactional
    @Override
    public void deleteDeliveriesByUser(final IUser user) {
        // Each delivery the repository returns for the user is removed with the full
        // deleteDelivery sequence.
        deliveryRepository.findAllByRecipientAndDeliveryShareType(user).forEach(this::deleteDelivery);
    }

    /**
     * Clears the sender reference on each delivery returned for the user; the deliveries stay, and
     * no explicit save is called.
     */
    @Transactional
    @Override
    public void removeSenderReferencesFromDeliveries(IUser user) {
        // Clears the sender of all deliveries sent by the user.
        deliveryRepository.findAllBySender(user).forEach(d -> d.setSender(null));
    }

    @Transactional
    @Override
    public Delivery createDelivery(final IDeliveryShare share, final IRecipient recipient, final ISender sender,
            IMessage message, boolean suppressServerNotification) {

        int securityLevel = share.getSecurityLevel();
        String messageLocale = determineMessageLanguage(message, securityLevel);
        Delivery delivery = new Delivery(message, recipient, sender, messageLocale, securityLevel, suppressServerNotification);
        // Saved before the event is fired and before the delivery joins the share. An unknown
        // security level throws after the save, and because that exception is unchecked, Spring's
        // default rules roll the transaction back.
        deliveryRepository.save(delivery);

        fireFeatureEventCreateDelivery(securityLevel);

        shareManager.addDeliveryToShare(share, delivery);

        // A null recipient means a delivery to the sender. The sender must be non-null, since both
        // branches log its address.
        if (recipient == null) {
            log.info("Created delivery from '{}' for himself", sender.getAddress());
        } else {
            log.info("Created delivery from '{}' to '{}'", sender.getAddress(), recipient.getAddress());
        }

        return delivery;
    }

    @Override
    public String determineMessageLanguage(final IMessage message, int securityLevel) {
        var contentToDetectLanguageFrom = message.getSubject();
        // the body is only taken into account below the highest security level
        if (securityLevel < 30) {
            // Example: at level 20 with subject Hello and body Thanks, the resolver sees "Hello
            // Thanks"; at level 30 it sees only "Hello".
            contentToDetectLanguageFrom = contentToDetectLanguageFrom + " " + message.getBody();
        }

        var locale = messageLocaleResolverManager.resolve(contentToDetectLanguageFrom);
        // Only the locale's language part is kept, in lower case, so a resolved en_US locale
        // yields en.
        return locale.getLanguage().toLowerCase();
    }

    /**
     * Deletes the access descriptors that link the delivery's recipient to its message; nothing
     * happens if either one is missing.
     */
    protected void deleteAccessDescriptorsForMessage(final IDelivery delivery) {
        IMessage message = delivery.getMessage();
        IRecipient recipient = delivery.getRecipient();
        if (message != null && recipient != null) {
            String userUuid = recipient.getUuid();
            String entityUuid = message.getUuid();
            int deletedDescriptors = accessDescriptorRepository.deleteByUserUuidAndAccessibleUuid(userUuid, entityUuid);
            log.info("Deleted #{} access descriptors for delivery [{}]", deletedDescriptors, delivery.getUuid());
        }
    }

    protected void deleteDownloadTicketsByDelivery(final IDelivery delivery) {
        int deletedItems = deleteAllDownloadTicketsByDelivery(delivery);
        log.info("Deleted #{} download tickets for delivery [{}]", deletedItems, delivery.getUuid());
    }


    private List<IDelivery> findPendingConfidentialDeliveryTemplateByRecipient(final String recipientUuid) {
        Assert.notNullOrEmpty(recipientUuid, "User uuid must not be null or empty!");

        return deliveryRepository.findAllByRecipientUuidAndStateNewAndLevelTwoShare(recipientUuid);
    }

    private void fireFeatureEventCreateDelivery(final int securityLevel) {
        String featureKey;
        // Each known level, 0, 10, 20 or 30, maps to its own feature key; any other level throws
        // IllegalArgumentException and no event is published.
        switch (securityLevel) {
            case 0 -> featureKey = "DEV-5564";
            case 10 -> featureKey = "DEV-5565";
            case 20 -> featureKey = "DEV-5566";
            case 30 -> featureKey = "DEV-3183";
            default -> throw new IllegalArgumentException("Unknown security level '" + securityLevel + "'!");
        }

        IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
        // Outside a web request the holder returns null, so the attributes passed on may be null.
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        var event = buildFeatureServerEvent(loggedInUser, servletRequestAttributes, featureKey);
        serverEventPublisher.publishEvent(event);
    }

    /**
     * Combines base event data built from the user and the request with the user and the feature
     * key into one event; it stays static and separate from the publishing step.
     */
    static IFeatureServerEvent buildFeatureServerEvent(final IUser user,
                                                       final ServletRequestAttributes servletRequestAttributes,
                                                       final String featureKey) {
        return FeatureServerEvent.build(EventBaseData.build(user, servletRequestAttributes), user, featureKey);
    }

}

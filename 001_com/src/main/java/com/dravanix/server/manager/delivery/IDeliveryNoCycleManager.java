package com.dravanix.server.manager.delivery;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IMessage;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISender;
import com.dravanix.model.IUser;
import com.dravanix.service.IDeliveryNoCycleService;

import java.util.Set;

/**
 * Single-delivery operations, provided by the bean named deliveryNoCycleManager.
 */
public interface IDeliveryNoCycleManager extends IDeliveryNoCycleService {
    Set<IDelivery> findRedistributablePendingEncryptedDeliveriesForUser(String userUuid);

    void sendPendingConfidentialDeliveries(String userUuid);

    void sendDelivery(IDelivery delivery, boolean suppressServerNotification);

    void sendNewDeliveryNotification(IDelivery delivery, boolean suppressServerNotification);

    /**
     * Throws IllegalStateException when the state is 50 or above, i.e. closed.
     */
    void checkDeliveryState(IDelivery delivery);

    /**
     * Only raises the state to 10. A delivery already at 10 or above is left unchanged.
     */
    void changeStateToNotifySent(IDelivery delivery);

    void deleteDeliveriesByRecipient(final IUser recipient);

    void deleteDelivery(final IDelivery delivery);

    int deleteAllDownloadTicketsByDelivery(final IDelivery delivery);

    void deleteDeliveriesByUser(final IUser user);

    void removeSenderReferencesFromDeliveries(IUser user);

    /**
     * Creates an actual delivery. This includes saving the delivery to the database and adding it to the share.
     *
     * @param share             the share the delivery belongs to
     * @param recipient         the single recipient of the delivery. Might be null.
     * @param sender            the sender
     * @param message           the message containing the subject and body of the delivery
     * @param suppressNotifications whether delivery notifications shall be suppressed
     * @return the created delivery
     */
    IDelivery createDelivery(IDeliveryShare share, IRecipient recipient, ISender sender, IMessage message, boolean suppressNotifications);

    /**
     * Returns a lower-case language code. The body is taken into account only below security level
     * 30.
     */
    String determineMessageLanguage(IMessage message, int securityLevel);
}

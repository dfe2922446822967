package com.dravanix.server.manager.delivery;

import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.NoRecipientsForShareAvailableException;
import com.dravanix.exception.RecipientNotAllowedException;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IMessage;
import com.dravanix.model.ISender;
import com.dravanix.model.IShare;
import com.dravanix.model.IUser;
import com.dravanix.server.info.DeliveryInfoReportEntity;
import com.dravanix.service.IDeliveryService;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

/**
 * The registerDeliveries overloads differ in whether the share is given by uuid or as an object,
 * and whether the message is a string or an IMessage.
 */
public interface IDeliveryManager extends IDeliveryService {

    /**
     * Constant name for this manager.
     */
    String ID = "deliveryManager";

    /**
     * @param recipientUuids      - the recipients to deliver the share to
     * @param currentUser         - current logged in user object
     * @param isRedeliveryAllowed - if it is allowed to deliver to recipient who received that share already
     * @throws RecipientNotAllowedException if the current user may not deliver to the recipients specified
     */
    void checkRecipients(List<String> recipientUuids, IUser currentUser, boolean isRedeliveryAllowed)
            throws RecipientNotAllowedException;

    /**
     * Takes a share and returns the set of deliveries the notification check applies to.
     */
    Set<IDelivery> checkAndSendDeliveriesNotification(IShare share);

    /**
     * Tells if there already exists a delivery for the share and user.<br/>
     *
     * @param share     - the share to check
     * @param recipient - the user to check
     * @return the delivery for the share and the user, <code>null</code> if not exists
     */
    IDelivery findDeliveryByShareAndRecipient(IDeliveryShare share, IUser recipient);

    /**
     * Checks that the specified recipients exist in this system, and creates new recipients for the system, and sends the new recipients access
     * tickets.
     *
     * @param shareUuid       the uuid of the share
     * @param recipientUuids  a list of recipients of the deliveries
     * @param currentSenderDo the current user as sender
     * @return The set of new deliveries created for that share.
     * @throws RecipientNotFoundException   If one of the recipients could not be found
     * @throws RecipientNotAllowedException if one of the recipients could not be added to the share, based on policy setting in the ShareProfile
     */
    Set<IDelivery> deliver(String shareUuid, final Set<String> recipientUuids, ISender currentSenderDo)
            throws RecipientNotFoundException, RecipientNotAllowedException;

    /**
     * Returns the CC recipients for deliveries as strings.
     */
    List<String> getDeliveryCCRecipients();

    /**
     * Returns a total size for the given delivery share as a long.
     */
    long getTotalSizeOfDeliveryShare(IDeliveryShare deliveryShare);

    /**
     * Tells whether the delivery with the given uuid came in through a submit box.
     */
    boolean isDeliveryUploadedViaSubmitBox(String deliveryUuid);

    /**
     * Finds a delivery share associated with the given shareUuid. A check that the sender may access the share in form of a delivery is
     * done.
     *
     * @param shareUuid  the share uuid
     * @param senderUuid the uuid of the sender
     * @param senderPin  the pin of the sender
     * @return the delivery share
     */
    IDeliveryShare registerDeliveries(final String shareUuid, final String senderUuid, final String senderPin)
            throws RecipientNotAllowedException, InviteUserToShareException, NoRecipientsForShareAvailableException;

    /**
     * @param shareUuid  the uuid of the share object
     * @param message    the message object
     * @param senderUuid the user ID of the sender
     * @param recipient  the recipients
     * @return a deliveryshare object @
     */
    IDeliveryShare registerDeliveries(String shareUuid, String message, String senderUuid,
                                      List<String> recipient)
            throws InviteUserToShareException, RecipientNotAllowedException, NoRecipientsForShareAvailableException;

    /**
     * @param share     the share object
     * @param senderUuid the user ID of the sender
     * @param message   the message object
     * @param recipient the string of the recipient
     * @return the deliveryshare object @
     */
    IDeliveryShare registerDeliveries(final IDeliveryShare share, String message, String senderUuid,
                                      List<String> recipient)
            throws InviteUserToShareException, RecipientNotAllowedException, NoRecipientsForShareAvailableException;

    /**
     * @param deliveryShareUuid the uuid of the share object
     * @param sender            the sender
     * @return a IDelivery Object that identifies the sent delivery @
     */
    IDelivery findDeliveryByDeliveryShareUuidAndSender(String deliveryShareUuid, IUser sender);

    /**
     * @param share     a share
     * @param messageDo a message
     * @param recipient a recipient
     * @return the created delivery share
     */
    IDeliveryShare registerDeliveries(IDeliveryShare share, IMessage messageDo, List<String> recipient)
            throws NoRecipientsForShareAvailableException, RecipientNotAllowedException, InviteUserToShareException;

    /**
     * Same check as hasUserAccessToShare, for the logged-in user.
     */
    boolean hasLoggedInUserAccessToShare(String shareUuid);

    /**
     * Gives the reason from IShare.AccessDeniedReason for the logged-in user and the share.
     */
    IShare.AccessDeniedReason getAccessDeniedReasonForShareAndLoggedInUser(String shareUuid);

    /**
     * @return the number of new deliveries received by the logged in user
     */
    int countNewReceivedDeliveriesOfLoggedInUser();

    /**
     * Determine the sent deliveries of the logged in user that have been downloaded by at least one recipient and have not yet been closed by
     * the sender.
     *
     * @return the number of open deliveries
     */
    int countOpenSentDeliveriesOfLoggedInUser();


    /**
     * Finds the deliveries of the share with the given uuid.
     *
     * @param deliveryShareUuid - the uuid of the share which has been sent to the recipients
     * @return the deliveries of the share
     */
    Set<IDelivery> findDeliveriesByShare(final String deliveryShareUuid);

    /**
     * Checks if the given share may be accessed by the given user.<br/>
     */
    boolean hasUserAccessToShare(String shareUuid, String userUuid);

    /**
     * Processes a report based on given list of deliveries. Converts each delivery into a {@link DeliveryInfoReportEntity} entity used for
     * report generation.
     *
     * @param deliveries the deliveries used for the report
     * @return the built report
     */
    Slice<DeliveryInfoReportEntity> findDeliveryInfoReportEntities(final Slice<IDelivery> deliveries, final Pageable pageable);

    /**
     * Sends a delivery that has become accessible.
     */
    void sendNowAccessibleDelivery(IDelivery delivery);

    /**
     * Returns the delivery shares awaiting review.
     *
     * @return a list of delivery shares
     */
    List<IDeliveryShare> findDeliverySharesForReview();

    /**
     * Saves the delivery, then sends its notification.
     */
    void saveDeliveryAndSendDeliveryNotification(IDelivery delivery);

    /**
     * Tells whether the recipient with this uuid was created automatically.
     */
    boolean isRecipientAutomaticallyGenerated(String recipientUuid);

    /**
     * Returns the uuid of the owner of the template for a delivery given by its uuid.
     *
     * @param deliveryUuid the uuid of the delivery
     * @return the uuid of the user that created the template
     */
    String findOwnerUuidByDeliveryTemplateUuid(String deliveryUuid);

    /**
     * Returns the uuid of the owner of the message used in the template for a delivery, given by its uuid.
     *
     * @param deliveryUuid the uuid of the delivery
     * @return the uuid of the user that created the template
     */
    String findOwnerUuidByDeliveryTemplateMessageUuid(String deliveryUuid);

    /**
     * Looks up the sender's uuid for a delivery uuid.
     */
    String findSenderUuidByDeliveryUuid(String deliveryUuid);

    /**
     * Looks up the recipient's uuid for a delivery uuid.
     */
    String findRecipientUuidByDeliveryUuid(String deliveryUuid);

    /**
     * @param page       the page of the deliveryshares
     * @param size       the size of the amount of deliveryshares per page
     * @param sort       the property to sort on
     * @param order      the sorting order
     * @param pageFilter the filter
     * @return a page of deliveryshares matching the given criteria
     */
    List<IDeliveryShare> findPageOfDeliverySharesOwnedByLoggedInUser(Integer page, Integer size,
                                                                     String sort, String order, int pageFilter);

    /**
     * Pages like the owned-shares query above, filtered by a share state and a delivery state
     * given as numeric codes.
     */
    List<IDeliveryShare> findPageOfDeliverySharesByStateAndDeliveryStateForLoggedInUser(Integer page, Integer size,
                                                                                        String sort, String order,
                                                                                        int state, int deliveryState);
}

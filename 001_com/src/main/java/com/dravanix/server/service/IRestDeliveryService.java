package com.dravanix.server.service;

import com.dravanix.model.IDeliveryShare;

import java.util.List;

/**
 * Service to deliver {@link IDeliveryShare}s.
 *
 */
public interface IRestDeliveryService {

    /**
     * Notify the server that the delivery with deliveryShareUuid is completely uploaded.
     *
     * @param deliveryShareUuid UUID of {@link IDeliveryShare}
     * @param clientIdentifier  identifier of the calling client
     * @throws Exception Exceptions correlating to the state of the delivery.
     */
    void commitDelivery(String deliveryShareUuid, String clientIdentifier) throws Exception;

    /**
     * Execute delivery download completion operation.
     *
     * @param deliveryShareUuid UUID of {@link IDeliveryShare}
     * @param callingAgent      agent performing the call
     * @throws Exception Exceptions correlating to the state of the delivery.
     */
    void commitDeliveryDownload(String deliveryShareUuid, String callingAgent) throws Exception;

    /**
     * @param subject                   subject of the delivery
     * @param message                   message body or delivery
     * @param securityLevel             see implementation for information about security levels
     * @param recipients                recipients as string
     * @param expirationPeriodDays      amount of days when the delivery is automatically deleted again
     * @param isSecuFormDelivery        indicates whether the delivery was created with the SecuForm functionality
     * @return {@link IDeliveryShare} containing all the information relevant to make a delivery.
     * @throws Exception Exceptions correlating to how the delivery was prepared and if additional constraints on which user is allowed to do the delivery with which data etc.
     */
    IDeliveryShare createDelivery(String subject, String message, int securityLevel, String recipients, int expirationPeriodDays, boolean isSecuFormDelivery) throws Exception;

    /**
     * @param subject                   subject of the delivery
     * @param message                   message body or delivery
     * @param securityLevel             see implementation for information about security levels
     * @param recipients                recipients as string
     * @param expirationPeriodDays      amount of days when the delivery is automatically deleted again
     * @param namespace                 namespace context of the delivery
     * @return {@link IDeliveryShare} containing all the information relevant to make a delivery.
     * @throws Exception Exceptions correlating to how the delivery was prepared and if additional constraints on which user is allowed to do the delivery with which data etc.
     */
    IDeliveryShare createDeliveryAndAuthorizeUploadTicket(String subject, String message, int securityLevel, String recipients, int expirationPeriodDays, String namespace) throws Exception;

    /**
     * Parses a string with recipient email addresses to a list of recipient email addresses
     *
     * @param recipients string containing recipient email addresses
     * @return List<String> of parsed recipient email addresses
     */
    List<String> parseRecipientAddresses(final String recipients);
}

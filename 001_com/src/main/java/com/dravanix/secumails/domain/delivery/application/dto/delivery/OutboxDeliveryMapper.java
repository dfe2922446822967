/*
 * Assembles the outbox display view of one delivery. After a null check on the four core inputs,
 * map reads the recipient contact list from the share and builds an OutboxMetadata with the two
 * caller-supplied flags. It then wraps the message body, collects the attachment stream and
 * returns all three as an OutboxDeliveryToDisplay. The class is stateless and has only static
 * methods.
 */
package com.dravanix.secumails.domain.delivery.application.dto.delivery;

import com.dravanix.model.IDelivery;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryReviewResult;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;
import com.dravanix.secumails.domain.delivery.application.dto.SecurityLevel;
import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;
import com.dravanix.secumails.domain.delivery.application.wrapper.FileNodeWrapper;

import java.util.List;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class OutboxDeliveryMapper {

    /**
     * The two booleans are computed by the caller and copied into the metadata unchanged; nothing
     * here derives them from the share.
     */
    public static OutboxDeliveryToDisplay map(DeliveryShareWrapper deliveryShare, IDelivery delivery, DeliveryState deliveryState, FileNodeWrapper fileNodes,
                                              boolean anyRecipientDARObligatedWithoutPhone, boolean isReleaseRequired) {
        OutboxDeliveryMapper.validateParameter(deliveryShare, delivery, deliveryState, fileNodes);

        // The list is handed on by reference, and OutboxMetadata stores it without copying.
        List<ContactInformation> recipientCIList = deliveryShare.getContactInformationList();

        // Same field order as the inbox mapper, except that recipients follow the sender; the
        // share's created date fills both timestamp slots.
        OutboxMetadata metadata = new OutboxMetadata(
                delivery.getUuid(),
                deliveryShare.getUuid(),
                ContactInformation.from(delivery.getSender()),
                recipientCIList,
                delivery.getMessage().getSubject(),
                deliveryShare.getCreatedDate(),
                deliveryState,
                SecurityLevel.fromCode(deliveryShare.getSecurityLevel()),
                deliveryShare.getCreatedDate(),
                deliveryShare.getExpirationPeriod(),
                DeliveryReviewResult.fromCode(deliveryShare.getReviewResult()),
                anyRecipientDARObligatedWithoutPhone,
                isReleaseRequired
        );

        Message msg = new Message(
                delivery.getMessage().getBody()
        );

        // Drained once into an unmodifiable list by Stream.toList.
        Stream<Attachment> attachments = fileNodes.getAttachments();

        return new OutboxDeliveryToDisplay(
                metadata,
                msg,
                attachments.toList()
        );

    }

    protected static void validateParameter(DeliveryShareWrapper deliveryShare, IDelivery delivery, DeliveryState deliveryState, FileNodeWrapper fileNodes) {
        if (deliveryShare == null || delivery == null || deliveryState == null || fileNodes == null)
            throw new IllegalArgumentException("DeliveryShare, delivery, deliveryState or attachment list must not be null");
    }
}

/*
 * Assembles the inbox display view of one delivery from a delivery share, the delivery itself and
 * its file nodes. The static map method first rejects null core inputs. It then builds an
 * InboxMetadata, wraps the message body in a Message and drains the attachment stream into a list.
 * All three are returned together in an InboxDeliveryToDisplay. The class holds no state and
 * cannot be instantiated.
 */
package com.dravanix.secumails.domain.delivery.application.dto.delivery;

import com.dravanix.model.IDelivery;
import com.dravanix.secumails.domain.delivery.application.dto.AccessStateDelivery;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryReviewResult;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;
import com.dravanix.secumails.domain.delivery.application.dto.SecurityLevel;
import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;
import com.dravanix.secumails.domain.delivery.application.wrapper.FileNodeWrapper;

import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class InboxDeliveryMapper {

    public static InboxDeliveryToDisplay map(DeliveryShareWrapper deliveryShare, IDelivery delivery, DeliveryState deliveryState, FileNodeWrapper fileNodes, AccessStateDelivery accessStateDelivery, boolean downloadDisclaimerAcceptanceRequired) {
        // Must run before any getter call, so that a null argument raises IllegalArgumentException
        // here rather than a NullPointerException further down.
        InboxDeliveryMapper.validateParameter(deliveryShare, delivery, deliveryState, fileNodes);

        // The share's created date is passed twice, filling both createdAt and createDate.
        // Security level and review result are decoded from the share's raw codes through
        // fromCode.
        InboxMetadata metadata = new InboxMetadata(
                delivery.getUuid(),
                deliveryShare.getUuid(),
                ContactInformation.from(delivery.getSender()),
                delivery.getMessage().getSubject(),
                deliveryShare.getCreatedDate(),
                deliveryState,
                SecurityLevel.fromCode(deliveryShare.getSecurityLevel()),
                deliveryShare.getCreatedDate(),
                deliveryShare.getExpirationPeriod(),
                DeliveryReviewResult.fromCode(deliveryShare.getReviewResult()),
                accessStateDelivery,
                downloadDisclaimerAcceptanceRequired
        );

        Message msg = new Message(
                delivery.getMessage().getBody()
        );

        // The stream is consumed once by toList below, which yields an unmodifiable list.
        Stream<Attachment> attachments = fileNodes.getAttachments();

        return new InboxDeliveryToDisplay(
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

/*
 * Inbox-side delivery metadata: the shared fields held by Metadata, plus whether a download
 * disclaimer must be accepted and the delivery's access state. The constructor hands its first ten
 * arguments to the superclass in order and stores the last two itself. Lombok's @Getter supplies
 * read accessors on both layers.
 */
package com.dravanix.secumails.domain.delivery.application.dto.delivery;

import com.dravanix.metadata.view.InboxMetaDataViewEntry;
import com.dravanix.secumails.domain.delivery.application.dto.AccessStateDelivery;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryReviewResult;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;
import com.dravanix.secumails.domain.delivery.application.dto.SecurityLevel;

import lombok.Getter;

@Getter
public class InboxMetadata extends Metadata implements InboxMetaDataViewEntry {

    /**
     * Lombok names this getter isDownloadDisclaimerAcceptanceRequired because the field is a
     * primitive boolean.
     */
    private final boolean downloadDisclaimerAcceptanceRequired;
    private final AccessStateDelivery accessStateDelivery;

    public InboxMetadata(
            String deliveryUuid,
            String deliveryShareUuid,
            ContactInformation sender,
            String subject,
            Long createdAt,
            DeliveryState state,
            SecurityLevel securityLevel,
            Long createDate,
            Long expirationPeriod,
            DeliveryReviewResult reviewResult,
            AccessStateDelivery accessStateDelivery,
            boolean downloadDisclaimerAcceptanceRequired
    ) {

        // Argument order must match Metadata's constructor exactly, since several neighbours share
        // the type Long or String and a swap would still compile.
        super(
                deliveryUuid,
                deliveryShareUuid,
                sender,
                subject,
                createdAt,
                state,
                securityLevel,
                createDate,
                expirationPeriod,
                reviewResult
        );

        this.downloadDisclaimerAcceptanceRequired = downloadDisclaimerAcceptanceRequired;
        this.accessStateDelivery = accessStateDelivery;
    }


}

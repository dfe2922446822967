/*
 * Outbox-side delivery metadata: the common Metadata fields plus the recipient contacts and two
 * flags. The constructor forwards ten arguments to Metadata and keeps the recipients and both
 * flags itself. Lombok generates the read accessors.
 */
package com.dravanix.secumails.domain.delivery.application.dto.delivery;

import com.dravanix.metadata.view.OutboxMetaDataViewEntry;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryReviewResult;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;
import com.dravanix.secumails.domain.delivery.application.dto.SecurityLevel;

import java.util.List;

import lombok.Getter;

@Getter
public class OutboxMetadata extends Metadata implements OutboxMetaDataViewEntry {

    /**
     * Lombok exposes this field as isHasDARObligatedUserWithoutPhoneNumber.
     */
    private final boolean hasDARObligatedUserWithoutPhoneNumber;

    /**
     * Lombok does not add a second prefix to a boolean field that already starts with is, so the
     * getter is isReleaseRequired rather than isIsReleaseRequired.
     */
    private final boolean isReleaseRequired;

    private final List<ContactInformation> recipients;

    public OutboxMetadata(String deliveryUuid,
                          String deliveryShareUuid,
                          ContactInformation sender,
                          List<ContactInformation> recipients,
                          String subject,
                          Long createdAt,
                          DeliveryState state,
                          SecurityLevel securityLevel,
                          Long createDate,
                          Long expirationPeriod,
                          DeliveryReviewResult reviewResult,
                          boolean hasDARObligatedUserWithoutPhoneNumber,
                          boolean isReleaseRequired) {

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

        this.hasDARObligatedUserWithoutPhoneNumber = hasDARObligatedUserWithoutPhoneNumber;
        this.isReleaseRequired = isReleaseRequired;
        // The list is kept by reference, so later changes to the caller's list show through the
        // getter.
        this.recipients = recipients;
    }
}

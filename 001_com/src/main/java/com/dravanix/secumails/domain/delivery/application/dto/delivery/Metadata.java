/*
 * Abstract base holding the delivery fields common to inbox and outbox views. The fields are set
 * once through a protected constructor and exposed through Lombok getters.
 */
package com.dravanix.secumails.domain.delivery.application.dto.delivery;

import com.dravanix.secumails.domain.delivery.application.dto.DeliveryReviewResult;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;
import com.dravanix.secumails.domain.delivery.application.dto.SecurityLevel;

import lombok.Getter;

@Getter
public abstract class Metadata {

    private final String deliveryUuid;

    private final String deliveryShareUuid;

    private final ContactInformation sender;

    private final String subject;

    /**
     * Both mappers fill createdAt and createDate with the same share created date.
     */
    private final Long createdAt;

    private final DeliveryState state;

    private final SecurityLevel securityLevel;

    private final Long createDate;

    /**
     * Stored as given; no unit or range is enforced here.
     */
    private final Long expirationPeriod;

    private final DeliveryReviewResult reviewResult;

    /**
     * Stores every argument unchanged, nulls included; subclasses must pass their arguments in
     * exactly this order.
     */
    protected Metadata(
            String deliveryUuid,
            String deliveryShareUuid,
            ContactInformation sender,
            String subject,
            Long createdAt,
            DeliveryState state,
            SecurityLevel securityLevel,
            Long createDate,
            Long expirationPeriod,
            DeliveryReviewResult reviewResult
    ) {
        this.deliveryUuid = deliveryUuid;
        this.deliveryShareUuid = deliveryShareUuid;
        this.sender = sender;
        this.subject = subject;
        this.createdAt = createdAt;
        this.state = state;
        this.securityLevel = securityLevel;
        this.createDate = createDate;
        this.expirationPeriod = expirationPeriod;
        this.reviewResult = reviewResult;
    }
}

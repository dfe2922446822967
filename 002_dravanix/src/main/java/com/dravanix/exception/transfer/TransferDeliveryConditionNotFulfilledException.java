package com.dravanix.exception.transfer;

import lombok.Getter;

/**
 * A delivery condition is not fulfilled, so the delivery cannot be downloaded.
 */
public class TransferDeliveryConditionNotFulfilledException extends TransferAuthorizationFailedException {

    private static final long serialVersionUID = 3438493132266654213L;

    /**
     * The type of the condition that is not fulfilled.
     */
    @Getter
    private final String conditionType;

    public TransferDeliveryConditionNotFulfilledException(final String message, final String conditionType) {
        super(message);
        this.conditionType = conditionType;
    }
}

package com.dravanix.exception.transfer;

import lombok.Getter;

/**
 * A transfer would exceed the storage or transfer quota. Both sizes are byte counts.
 */
public class TransferQuotaExceededException extends TransferAuthorizationFailedException {

    private static final long serialVersionUID = -2724558053968306856L;

    /**
     * The bytes still allowed by the quota.
     */
    @Getter
    private final long bytesAllowed;

    /**
     * The bytes the transfer would need.
     */
    @Getter
    private final long bytesRequired;

    public TransferQuotaExceededException(final String message, final long bytesAllowed, final long bytesRequired) {
        super(message);
        this.bytesAllowed = bytesAllowed;
        this.bytesRequired = bytesRequired;
    }
}

package com.dravanix.storage.exception;

/**
 * Thrown when a storage space could not be allocated.
 */
public class StorageAllocationException extends StorageException {

    private static final long serialVersionUID = -6810099423349919548L;

    /**
     * Stays 0 when one of the message-only constructors is used, as does usedSpace.
     */
    private long quota;

    private long usedSpace;

    /**
     * Constructor with message and cause.
     * 
     * @param message The message.
     * @param cause The cause.
     */
    public StorageAllocationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor with message.
     * 
     * @param message The message.
     */
    public StorageAllocationException(String message) {
        super(message);
    }

    /**
     * Constructor with quota.
     * 
     * @param message The message.
     * @param quota The quota.
     * @param usedSpace The used space.
     */
    public StorageAllocationException(String message, long quota, long usedSpace) {
        // Carries the quota and used space at the time of failure, so a handler can report both
        // values with the error.
        super(message);
        this.quota = quota;
        this.usedSpace = usedSpace;
    }

    /**
     * Constructor with Message, cause, quota and usedspace.
     * 
     * @param message The error message.
     * @param cause The root cause.
     * @param quota The current storage quota.
     * @param usedSpace The current used space.
     */
    public StorageAllocationException(String message, Throwable cause, long quota, long usedSpace) {
        super(message, cause);
        this.quota = quota;
        this.usedSpace = usedSpace;
    }

    /**
     * @return the quota
     */
    public long getQuota() {
        // Zero when the exception was built without quota values.
        return quota;
    }

    /**
     * @return the usedSpace
     */
    public long getUsedSpace() {
        return usedSpace;
    }

}

package com.dravanix.model;

import java.util.Set;

/**
 * A share: a root folder with members, which is also the recipient of uploads and the sender of downloads.
 */
public interface IShare extends IFolder, IStateManaged, ICreationAware, IRecipient, ISender {

    // --Types------------------------------------------------------------------

    /**
     * Why the logged-in user has no access to a share.
     */
    enum AccessDeniedReason {
        WAITING_FOR_RELEASE,
        SENDER_SECUPASS_RESET_BY_ADMIN,
        UNKNOWN
    }

    // --Methods----------------------------------------------------------------

    Set<IShareMembership> getShareMemberships();

    void addShareMembership(IShareMembership shareMembership);

    IShareMembership getOwner();

    void setOwner(IShareMembership owner);

    /**
     * Creation date plus expiration period.
     */
    long getExpirationDate();

    long getExpirationPeriod();

    void setIdentifier(String identifier);

    int getSecurityLevel();

    /**
     * True from security level 20 upwards.
     */
    boolean isEncrypted();

    int getReviewResult();

    void setReviewResult(int reviewResult);
}

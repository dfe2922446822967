package com.dravanix.model;

/**
 * The membership of a user in a share.
 */
public interface IShareMembership extends IPropertyAwareEntity, IStateAware, ICreationAware {

    IShareMember getShareMember();

    boolean isOwner();
}

package com.dravanix.model;

/**
 * A member of a share.
 */
public interface IShareMember extends IEntity {

    String getAddress();

    String getName();
}

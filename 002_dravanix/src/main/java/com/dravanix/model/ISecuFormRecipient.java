package com.dravanix.model;

/**
 * A recipient of a SecuForm: a user or a user group.
 */
public interface ISecuFormRecipient extends ICreationAware, INameAware {

    IUser getUser();

    void setUser(IUser user);

    IUserGroup getGroup();

    void setGroup(IUserGroup group);
}

package com.dravanix.model;

/**
 * The delivery of a mail to one recipient.
 */
public interface IDelivery extends IEntity, IStateManaged, ICreationAware {

    IMessage getMessage();

    IRecipient getRecipient();

    ISender getSender();

    void setSender(ISender sender);

    int getSecurityLevel();

    String getLanguage();

    boolean isSuppressNotification();

    String getDisclaimerInformation();
}

package com.dravanix.model;

import java.util.List;

/**
 * What all deliveries of a delivery share have in common: message, language and recipients.
 */
public interface IDeliveryTemplate extends IEntity {

    IMessage getMessage();

    List<String> getRecipients();
}

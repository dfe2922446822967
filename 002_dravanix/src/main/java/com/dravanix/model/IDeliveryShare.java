package com.dravanix.model;

import java.util.List;

/**
 * A share that holds the files and the deliveries of one mail.
 */
public interface IDeliveryShare extends IShare {

    List<IDelivery> getDeliveries();

    void addDelivery(IDelivery delivery);

    IDeliveryTemplate getDeliveryTemplate();

    void setDeliveryTemplate(IDeliveryTemplate deliveryTemplate);
}

package com.dravanix.model;

/**
 * A delivery share created by submitting a SecuForm.
 */
public interface ISecuFormShare extends IShare {

    IDeliveryTemplate getDeliveryTemplate();

    void setDeliveryTemplate(IDeliveryTemplate deliveryTemplate);
}

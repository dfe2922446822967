/*
 * Looks up a delivery and its delivery share from a delivery identifier string.
 */
package com.dravanix.service;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;

public interface IDeliveryNoCycleService extends IService {

	IDeliveryShare findDeliveryShareByDelivery(String delivery);

	IDelivery findDeliveryByUuid(String delivery);


}

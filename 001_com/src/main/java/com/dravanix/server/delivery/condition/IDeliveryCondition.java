package com.dravanix.server.delivery.condition;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryConditionType;

/**
 * A named check on a delivery, asked either by uuid or with the delivery itself.
 */
public interface IDeliveryCondition extends IDeliveryConditionType {

	/**
	 * Returns condition type identifier
	 */
	String getConditionType();

	/**
	 * Checks if the condition is fulfilled for the delivery with the given
	 * uuid
	 */
	boolean isFulfilled(String deliveryUuid);

	/**
	 * Checks if the condition is fulfilled for the given delivery
	 */
	boolean isFulfilled(IDelivery delivery);
}

/*
 * Base for delivery conditions: both isFulfilled overloads lead into the subclass hook
 * doIsFulfilled, and the uuid form first loads the delivery through the injected repository.
 */
package com.dravanix.server.delivery.condition;

import com.dravanix.model.IDelivery;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.util.Assert;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "abstractDeliveryCondition")
public abstract class BaseDeliveryCondition implements IDeliveryCondition {

	protected IDeliveryRepository deliveryRepository;

	protected abstract boolean doIsFulfilled(IDelivery delivery);

	/**
	 * Both overloads pass through this check before the hook runs, including deliveries that the
	 * other overload loaded by uuid.
	 */
	@Override
	public boolean isFulfilled(IDelivery delivery) {
		Assert.notNull(delivery, "Delivery may not be null in order to be checked for a condition!");
		return doIsFulfilled(delivery);
	}

	@Override
	public boolean isFulfilled(String deliveryUuid) {
		return isFulfilled(deliveryRepository.findByUuid(deliveryUuid));
	}

	@Autowired
	public void setDeliveryRepository(IDeliveryRepository deliveryRepository) {
		this.deliveryRepository = deliveryRepository;
	}
}

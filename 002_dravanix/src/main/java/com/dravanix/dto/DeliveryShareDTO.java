/*
 * Extends the client-side share with the deliveries made to it and the template they use. Adding a
 * delivery on this DTO always throws, and getType reports this class instead of ShareDTO.
 */
package com.dravanix.dto;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IDeliveryTemplate;
import com.dravanix.model.IEntity;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Client-side delivery share with its deliveries and delivery template.
 */
@Getter
@Setter
public class DeliveryShareDTO extends ShareDTO implements IDeliveryShare {

	private static final long serialVersionUID = 7093324217450838021L;

	private List<IDelivery> deliveries = new ArrayList<>();

	private IDeliveryTemplate deliveryTemplate;

	/**
	 * Package-private no-argument constructor that leaves the template null and the delivery list
	 * empty.
	 */
	DeliveryShareDTO() {
	}

	public DeliveryShareDTO(String name, IDeliveryTemplate deliveryTemplate, int securityLevel) {
		super(name, securityLevel);
		this.deliveryTemplate = deliveryTemplate;
	}

	@Override
	public void addDelivery(IDelivery delivery) {
		throw new UnsupportedOperationException("Method not supported at client side! Use the delivery service to deliver.");
	}

	@Override
	public Class<? extends IEntity> getType() {
		return DeliveryShareDTO.class;
	}
}

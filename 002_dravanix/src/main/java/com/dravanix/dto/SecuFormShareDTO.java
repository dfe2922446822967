/*
 * Extends ShareDTO with a delivery template. The setter throws, so the template can only come from
 * the three-argument constructor.
 */
package com.dravanix.dto;

import com.dravanix.model.IDeliveryTemplate;
import com.dravanix.model.ISecuFormShare;

public class SecuFormShareDTO extends ShareDTO implements ISecuFormShare {

	private static final long serialVersionUID = -6080481756480796550L;

	private IDeliveryTemplate deliveryTemplate;

	SecuFormShareDTO() {
	}

	public SecuFormShareDTO(String name, IDeliveryTemplate deliveryTemplate, int securityLevel) {
		super(name, securityLevel);
		this.deliveryTemplate = deliveryTemplate;
	}

	/**
	 * This constructor and the no-argument one leave deliveryTemplate null.
	 */
	public SecuFormShareDTO(int securityLevel) {
		super(securityLevel);
	}

	@Override
	public IDeliveryTemplate getDeliveryTemplate() {
		return deliveryTemplate;
	}

	@Override
	public void setDeliveryTemplate(IDeliveryTemplate deliveryTemplate) {
		throw new UnsupportedOperationException("Method not supported by DTO!");
	}

}

/*
 * A delivery fulfils the "expirationDate" condition while its share has not expired by date. The
 * delivery's uuid is used to look up its share through the no-cycle delivery manager, and the
 * share manager makes the date check.
 */
package com.dravanix.server.delivery.condition;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.server.manager.share.IShareManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ExpirationDateDeliveryCondition extends BaseDeliveryCondition {

	private IDeliveryNoCycleManager deliveryNoCycleManager;
	private IShareManager shareManager;

	/**
	 * Negated so that an unexpired share counts as fulfilled and an expired one does not.
	 */
	@Override
	protected boolean doIsFulfilled(IDelivery delivery) {
		String deliveryUuid = delivery.getUuid();
		IDeliveryShare share = deliveryNoCycleManager.findDeliveryShareByDelivery(deliveryUuid);
		return !shareManager.isShareExpiredByDate(share);
	}

	@Override
	public String getConditionType() {
		return "expirationDate";
	}

	@Autowired
	public void setDeliveryManager(@Qualifier("deliveryNoCycleManager") IDeliveryNoCycleManager deliveryNoCycleManager) {
		this.deliveryNoCycleManager = deliveryNoCycleManager;
	}

	@Autowired
	public void setShareManager(@Qualifier("shareManager") IShareManager shareManager) {
		this.shareManager = shareManager;
	}
}

/*
 * Blocks a download ticket when its delivery has not met every delivery condition that Spring
 * injects. It asks each condition in turn and fails on the first one that reports the delivery as
 * not fulfilled. A ticket without a delivery UUID passes unchecked unless its sender is a delivery
 * share.
 */
package com.dravanix.server.manager.transfer.authorization;

import com.dravanix.exception.transfer.TransferAuthorizationFailedException;
import com.dravanix.exception.transfer.TransferDeliveryConditionNotFulfilledException;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.server.delivery.condition.IDeliveryCondition;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Authorization check, whether all configured delivery conditions are fulfilled.
 * 
 */
@Component
public class DeliveryConditionAuthorizationVoter implements ITransferTicketAuthorizationVoter {

	/**
	 * Holds all IDeliveryCondition beans, set by the autowired setter; their list order decides
	 * which unmet condition is reported when several fail.
	 */
	private List<IDeliveryCondition> deliveryConditions;

	@Override
	public void authorize(ITransferTicket ticket) throws TransferAuthorizationFailedException {

		// The cast works only because authorize is called for tickets that supportsTicket
		// accepted, and it accepts download tickets alone; any other type gives a
		// ClassCastException.
		IDownloadTicket downloadTicket = (IDownloadTicket) ticket;

		String deliveryUuid = downloadTicket.getDeliveryUuid();

		if (deliveryUuid == null && !(IDeliveryShare.class.isAssignableFrom(downloadTicket.getSender().getClass()))) {
			// no existing delivery for the given download ticket; i.e. nothing to check
			return;
		}

		for (IDeliveryCondition condition : deliveryConditions) {
			// The loop stops at the first unmet condition, and that condition's type is carried on
			// the exception.
			if (!condition.isFulfilled(deliveryUuid)) {
				String conditionType = condition.getConditionType();
				throw new TransferDeliveryConditionNotFulfilledException("Delivery can not be downloaded by ticket "
						+ ticket.getUuid() + " since the condition of type '" + conditionType + "' was not fulfilled!",
						conditionType);
			}
		}
	}

	@Autowired
	public void setDeliveryConditions(List<IDeliveryCondition> deliveryConditions) {
		this.deliveryConditions = deliveryConditions;
	}

	@Override
	public boolean supportsTicket(ITransferTicket ticket) {
		return IDownloadTicket.class.isAssignableFrom(ticket.getClass());
	}
}

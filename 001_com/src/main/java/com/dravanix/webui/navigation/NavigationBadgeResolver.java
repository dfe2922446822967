/*
 * Turns a badge id into the text of a navigation badge by asking the delivery manager for a count
 * of the logged-in user's deliveries and returning it as a string. The manager is set through the
 * Lombok setter and must be present before any badge is resolved.
 */
package com.dravanix.webui.navigation;

import com.dravanix.server.manager.delivery.IDeliveryManager;

import lombok.Setter;

@Setter
public class NavigationBadgeResolver implements INavigationBadgeResolver {

	/**
	 * The Delivery manager.
	 */
	private IDeliveryManager deliveryManager;

	protected String countNewReceivedDeliveries() {
		return String.valueOf(deliveryManager.countNewReceivedDeliveriesOfLoggedInUser());
	}

	protected String countOpenSentDeliveries() {
		return String.valueOf(deliveryManager.countOpenSentDeliveriesOfLoggedInUser());
	}

	@Override
	public String resolveBadgeID(final String badgeID) {
		if (BadgeID.NEW_RECEIVED_DELIVERIES.equals(badgeID)) {
			return countNewReceivedDeliveries();
		} else if (BadgeID.NEW_DOWNLOADED_DELIVERIES.equals(badgeID)) {
			return countOpenSentDeliveries();
		}
		// Any other id, null included, ends here.
		throw new IllegalStateException("No mapping found for badge id " + badgeID + "!");
	}
}

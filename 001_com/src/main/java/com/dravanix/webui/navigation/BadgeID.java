package com.dravanix.webui.navigation;

/**
 * This interface defines all registered navigation badge IDs.
 * 
 */
public interface BadgeID {

	String NEW_RECEIVED_DELIVERIES = "newDeliveries";

	/**
	 * NavigationBadgeResolver resolves this id from the open sent deliveries count.
	 */
	String NEW_DOWNLOADED_DELIVERIES = "newDownloadedDeliveries";

}

package com.dravanix.server.manager.notification;

import com.dravanix.server.notification.IReliableEmailNotificationManager;

import java.util.UUID;

/**
 * Implementations must also provide the reliable email notification methods inherited here.
 */
public interface INotificationManager extends IReliableEmailNotificationManager {

	String ID = "notificationManager";

	/**
	 * Notification type names passed and compared as plain strings, so changing a value changes
	 * the identifier callers use.
	 */
	String NOTIFY_DOWNLOAD_COMMITTED = "DownloadCommitted";

	String NOTIFY_NEW_DELIVERY = "NewDelivery";

	String NOTIFY_SECUFORM_SUBMITTER = "SecuFormSubmitterConfirmation";

	String NOTIFY_BRUTECFORCE_ADMIN = "BruteForceAttackAdminNotification";

	String NOTIFY_DELIVERY_FAILURE = "DeliveryFailureNotification";

	String NOTIFY_SERVER_REPORT = "ServerReportNotification";

	String NOTIFY_TYPE_UNKNOWN = "UnknownType";

	String NOTIFY_FREETRIAL_WELCOME = "FreeTrialWelcome";

	/**
	 * Notifies user about files in an end-to-end encrypted dataroom to be granted access
	 *
	 * @param dataroomId - the dataroom for which to notify people about new files
	 * @param sharerId - the id of the user sharing files in a dataroom
	 * @param fromUserId - the id of the user initiating the action
	 * @param toUserEmail - the email of the user to notify
	 */
	void sendE2eeDataroomFilesAccessToBeGrantedNotification(
        UUID dataroomId,
        UUID sharerId,
        UUID fromUserId,
        String toUserEmail);

	void sendToCustomerStats(String to, String type, String companyName);
}

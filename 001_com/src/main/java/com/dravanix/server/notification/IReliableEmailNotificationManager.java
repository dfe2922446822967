/*
 * Contract for sending email notifications and listing them, either all of them or those selected
 * for retry, with a settable maximum retry count.
 */
package com.dravanix.server.notification;

import com.dravanix.notification.IEmailNotification;

import java.util.List;

public interface IReliableEmailNotificationManager {

   boolean doSendEmailNotification(IEmailNotification notification);

   List<IEmailNotification> findAllEmailNotifications();

   List<IEmailNotification> findAllEmailNotificationsForRetry();

   int getMaxRetries();

   void setMaxRetries(int maxRetries);
}

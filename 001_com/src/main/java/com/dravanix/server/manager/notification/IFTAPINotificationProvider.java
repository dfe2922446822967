/*
 * Contract for the license report text and the expired-trial subject line used in notifications.
 */
package com.dravanix.server.manager.notification;

import com.dravanix.license.License;

public interface IFTAPINotificationProvider {
  public String getLicenseInformation(License licence,
      long totalAvailableSeats,
      int allTrialUsersCount,
      long trialPeriodActivationTime,
      long remainingTrialPeriod);

  public String getTrialPeriodExpiredSubject();
}

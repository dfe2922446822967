/*
 * Builds the plain-text license report and the expired-trial subject line for notifications.
 * getLicenseInformation writes a header line followed by one line per field. Each of those lines
 * is a bracketed tag, a tab-equals-tab separator and the value, and the base URL is injected from
 * configuration.
 */
package com.dravanix.server.manager.notification;

import com.dravanix.license.License;

import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Setter
@Component("dravanixNotificationProvider")
public class DRAVANIXNotificationProvider implements IFTAPINotificationProvider {

  private static final String NEW_LINE = "\n";
  private static final String SEPARATOR = "\t=\t";

  private static final String SUBJECT_TAG_TRIALPERIOD = "[TRIALPERIOD]";

  private static final String BODY_TAG_LICENSE_CUSTOMER = "[CUSTOMER]";
  private static final String BODY_TAG_LICENSE_UUID = "[LUUID]";
  private static final String BODY_TAG_LICENSE_LICENSED_USERS = "[LICENSED_USERS]";
  private static final String BODY_TAG_LICENSE_TRIALS = "[TRIALS]";
  private static final String BODY_TAG_LICENSE_STARTTRIAL = "[STARTTRIAL]";
  private static final String BODY_TAG_LICENSE_TRIALPERIOD = "[TRIALPERIOD]";
  private static final String BODY_TAG_LICENSE_REMAININGPERIOD = "[REMAININGPERIOD]";
  private static final String BODY_TAG_BASEURL = "[BASEURL]";

  private static final String LICENSE_INFORMATION = "#LICENSE_INFORMATION";

  /**
   * Filled from the dravanix.base.url property and printed on the BASEURL line.
   */
  @Value("${dravanix.base.url}")
  private String dravanixBaseUrl;

  @Override
  public String getLicenseInformation(License licence, long totalAvailableSeats, int allTrailUsersCount, long trialPeriodActivationTime, long remainingTrialPeriod) {
    // Each later block prepends a newline before its line, so the report ends without a trailing
    // newline.
    String body =
        LICENSE_INFORMATION + NEW_LINE +
            BODY_TAG_LICENSE_CUSTOMER + SEPARATOR + licence.getCustomerName();
    body = body +
        NEW_LINE +
        BODY_TAG_LICENSE_UUID + SEPARATOR + licence.getUuid();
    body = body +
        NEW_LINE +
        BODY_TAG_BASEURL + SEPARATOR + this.dravanixBaseUrl;
    // Shows seats in use over the maximum: with 50 max accounts and 20 available seats the value
    // reads 30/50.
    body = body +
        NEW_LINE +
        BODY_TAG_LICENSE_LICENSED_USERS + SEPARATOR + (licence.getMaxAccounts() - totalAvailableSeats) + "/" + licence.getMaxAccounts();
    body = body +
        NEW_LINE +
        BODY_TAG_LICENSE_TRIALS + SEPARATOR + allTrailUsersCount;
    body = body +
        NEW_LINE +
        BODY_TAG_LICENSE_STARTTRIAL + SEPARATOR + trialPeriodActivationTime;
    body = body +
        NEW_LINE +
        BODY_TAG_LICENSE_TRIALPERIOD + SEPARATOR + licence.getTrialPeriod();
    body = body +
        NEW_LINE +
        BODY_TAG_LICENSE_REMAININGPERIOD + SEPARATOR + remainingTrialPeriod;

    return body;
  }

  @Override
  public String getTrialPeriodExpiredSubject() {
    // Yields "[TRIALPERIOD] EXPIRED", using the same tag text as the trial period line in the
    // body.
    return SUBJECT_TAG_TRIALPERIOD + " EXPIRED";
  }

}

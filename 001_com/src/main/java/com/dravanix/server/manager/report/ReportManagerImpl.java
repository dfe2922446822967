package com.dravanix.server.manager.report;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.manager.notification.INotificationManager;
import com.dravanix.server.persistence.misc.IServerEventLogRepository;
import com.dravanix.server.persistence.misc.IServerEventLogRepository.IFeatureKeyCount;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Creates the server report and mails it to the customer stats address. The report holds the
 * license information of this installation, its version and how often each feature was used since
 * the previous report, counted from the feature event logs. Its lines have the form of the license
 * information: a "#SECTION" header, then one "[TAG]&lt;TAB&gt;=&lt;TAB&gt;value" line per entry.
 */
@Log4j2
@Component("reportManager")
public class ReportManagerImpl implements IReportManager {

    private static final String NEW_LINE = "\n";
    private static final String SEPARATOR = "\t=\t";

    private static final String SUBJECT_TAG_SERVER_REPORT = "[SERVERREPORT]";

    private static final String SERVER_INFORMATION = "#SERVER_INFORMATION";
    private static final String FEATURE_USAGE = "#FEATURE_USAGE";

    private static final String BODY_TAG_INSTALLATION_ID = "[INSTALLATIONID]";
    private static final String BODY_TAG_VERSION = "[VERSION]";
    private static final String BODY_TAG_BUILD = "[BUILD]";
    private static final String BODY_TAG_REPORT_TIME = "[REPORTTIME]";

    private IConfigManager configManager;

    private ILicenseManager licenseManager;

    private INotificationManager notificationManager;

    private IServerEventLogRepository eventLogRepository;

    /**
     * The returned creation time is the end of the reported period: the caller deletes the feature
     * event logs created before it once the report is sent, so the logs still stored when the next
     * report is made all belong to that one.
     *
     * @return the creation time of the report in milliseconds, which identifies it
     */
    @Override
    public long createAndSendServerReport() {
        final long reportCreationTime = System.currentTimeMillis();

        // The end of the time frame is inclusive, the deletion bound exclusive, so both cover the
        // same logs.
        final List<IFeatureKeyCount> featureKeyCounts =
                eventLogRepository.countTotalFeatureKeyAndTimeframe(0L, reportCreationTime - 1);

        final String installationId = configManager.findValueString("dravanix.installation.id");
        final String subject = SUBJECT_TAG_SERVER_REPORT + " " + installationId;
        final String body = createServerInformation(installationId, reportCreationTime) + NEW_LINE
                + licenseManager.getLicenseInformationBody() + NEW_LINE
                + createFeatureUsage(featureKeyCounts);

        notificationManager.sendToCustomerStats(subject, body, INotificationManager.NOTIFY_SERVER_REPORT);
        log.info("Server report {} with the usage of {} features queued for sending", reportCreationTime,
                featureKeyCounts.size());

        return reportCreationTime;
    }

    private String createServerInformation(final String installationId, final long reportCreationTime) {
        return SERVER_INFORMATION
                + NEW_LINE + BODY_TAG_INSTALLATION_ID + SEPARATOR + installationId
                + NEW_LINE + BODY_TAG_VERSION + SEPARATOR + configManager.findValueString("dravanix.version")
                + NEW_LINE + BODY_TAG_BUILD + SEPARATOR + configManager.findValueString("dravanix.build")
                + NEW_LINE + BODY_TAG_REPORT_TIME + SEPARATOR + reportCreationTime;
    }

    /**
     * One line per feature key, for example "[DEV-4332]&lt;TAB&gt;=&lt;TAB&gt;17".
     */
    private static String createFeatureUsage(final List<IFeatureKeyCount> featureKeyCounts) {
        final StringBuilder featureUsage = new StringBuilder(FEATURE_USAGE);
        for (final IFeatureKeyCount featureKeyCount : featureKeyCounts) {
            featureUsage.append(NEW_LINE)
                        .append('[').append(featureKeyCount.getFeatureKey()).append(']')
                        .append(SEPARATOR)
                        .append(featureKeyCount.getFeatureEventCount());
        }
        return featureUsage.toString();
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") final IConfigManager configManager) {
        this.configManager = configManager;
    }

    @Autowired
    public void setEventLogRepository(final IServerEventLogRepository eventLogRepository) {
        this.eventLogRepository = eventLogRepository;
    }

    @Autowired
    public void setLicenseManager(@Qualifier("licenseManager") final ILicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Autowired
    public void setNotificationManager(@Qualifier("notificationManager") final INotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }
}

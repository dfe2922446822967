/*
 * Maps a request path to the name of the UI section it belongs to, using a fixed lookup table.
 * Lookup is by exact string, so there is no prefix matching and case matters: "/secumails/inbox/"
 * with a trailing slash is not found. Any path that is not listed, and null, yields "system".
 */
package com.dravanix.server.util;

import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class LocationUtil {
    /**
     * Section names are shared constants because several paths map to each; five paths map to this
     * one.
     */
    private static final String SECUMAILS = "secumails";
    private static final String SETTINGS_SUBMITBOX = "settings-submitbox";
    private static final String ADMINISTRATION = "administration";
    private static final String REPORT = "report";
    private static final String LOGIN = "login";
    private static final String MESSAGE = "message";
    /**
     * Returned for null and for every path without an entry.
     */
    private static final String DEFAULT = "system";

    /**
     * Map.ofEntries builds an immutable map and fails at class initialization if a key appears
     * twice, so each path may be listed only once. Placement follows the table rather than the
     * path prefix: "/webui/mySettings.html" yields "administration" although it is not under
     * /webui/admin, and "/webui/401.html" yields "message".
     */
    private static final Map<String, String> LOCATION_MAP = Map.ofEntries(
        Map.entry("/secumails/inbox", SECUMAILS),
        Map.entry("/secumails/outbox", SECUMAILS),
        Map.entry("/download/downloadDetails.html", SECUMAILS),
        Map.entry("/authorized-download/downloadDetails.html", SECUMAILS),
        Map.entry("/webui/reSendDelivery.html", SECUMAILS),
        Map.entry("/secumails/submitBox", SETTINGS_SUBMITBOX),
        Map.entry("/webui/admin/listUsers.html", ADMINISTRATION),
        Map.entry("/webui/admin/listConfig.html", ADMINISTRATION),
        Map.entry("/webui/admin/dataroomCleanup.html", ADMINISTRATION),
        Map.entry("/webui/admin/listSecuRooms.html", ADMINISTRATION),
        Map.entry("/webui/admin/editDataroom.html", ADMINISTRATION),
        Map.entry("/webui/admin/listCertificates.html", ADMINISTRATION),
        Map.entry("/webui/certificateInfo.html", ADMINISTRATION),
        Map.entry("/webui/licenseInfo.html", ADMINISTRATION),
        Map.entry("/webui/admin/listUserGroups.html", ADMINISTRATION),
        Map.entry("/webui/templatesDisclaimer.html", ADMINISTRATION),
        Map.entry("/webui/templatesHint.html", ADMINISTRATION),
        Map.entry("/webui/admin/systemLogView.html", ADMINISTRATION),
        Map.entry("/webui/admin/securityLogView.html", ADMINISTRATION),
        Map.entry("/webui/admin/storageLogView.html", ADMINISTRATION),
        Map.entry("/webui/admin/persistenceLogView.html", ADMINISTRATION),
        Map.entry("/webui/admin/createOrEditUser.html", ADMINISTRATION),
        Map.entry("/webui/mySettings.html", ADMINISTRATION),
        Map.entry("/webui/setSecuPass.html", ADMINISTRATION),
        Map.entry("/webui/licenseKey.html", ADMINISTRATION),
        Map.entry("/webui/activateUser.html", ADMINISTRATION),
        Map.entry("/webui/reports/usageReport.html", REPORT),
        Map.entry("/webui/reports/deliveryReport.html", REPORT),
        Map.entry("/webui/reports/deliveryMonthlyReport.html", REPORT),
        Map.entry("/webui/reports/securoomsReport.html", REPORT),
        Map.entry("/webui/reports/usersReport.html", REPORT),
        Map.entry("/webui/admin/reports/actionReport.html", REPORT),
        Map.entry("/webui/admin/reports/userActivityReport.html", REPORT),
        Map.entry("/webui/reports/fileActivityReport.html", REPORT),
        Map.entry("/login", LOGIN),
        Map.entry("/webui/signUp.html", LOGIN),
        Map.entry("/webui/confirmNewEmail.html", LOGIN),
        Map.entry("/webui/process/download/downloadProcessSignUp.html", LOGIN),
        Map.entry("/webui/process/share/shareProcessSignUp.html", LOGIN),
        Map.entry("/webui/tfaLogin.html", LOGIN),
        Map.entry("/webui/process/dataroom/dataroomInvitationSignUpProcess.html", LOGIN),
        Map.entry("/wizard/welcomeWizardPage.html", LOGIN),
        Map.entry("/wizard/emailServerWizardPage.html", LOGIN),
        Map.entry("/wizard/adminWizardPage.html", LOGIN),
        Map.entry("/wizard/baseUrlWizardPage.html", LOGIN),
        Map.entry("/wizard/licenseWizardPage.html", LOGIN),
        Map.entry("/webui/message.html", MESSAGE),
        Map.entry("/webui/accessDenied.html", MESSAGE),
        Map.entry("/webui/401.html", MESSAGE));

    public static String getDomainLocationFromRequestScope(String requestScope) {
        // The null check comes first because the immutable map from Map.ofEntries throws
        // NullPointerException for a null key instead of returning the default.
        return requestScope == null ? DEFAULT : LOCATION_MAP.getOrDefault(requestScope, DEFAULT);
    }
}

package com.dravanix.server.service;

import com.dravanix.webui.util.OutlookUtil;
import com.dravanix.webui.util.WebuiTools;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Log4j2
public class OutlookUpdateCounterService {
    private static final Pattern VERSION_PATTERN = Pattern.compile("^(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.?(0|[1-9]\\d*)?$");
    private static final Object[] USERS_MODIFICATION_LOCK = {};

    @Value("${dravanix.outlook.update.notification.enabled}")
    @Setter
    private boolean notificationEnabled;

    @Getter
    @Setter
    protected String cachedVersion = null;

    // users with an outdated Outlook Add-in, keyed by user, valued by their Add-in version
    protected Map<String, String> outlookUsers = new HashMap<>();


    /**
     * A thread-safe method to add a user with its Outlook version to the Map.
     * The Outlook version is appended, if not already in the Map and if the outlook version is outdated in comparison to the cached version
     *
     * @param user             UUID / Username
     * @param userOutlookVersion current Outlook Add-In version of the user
     */
    public void addOutlookUser(final String user, final String userOutlookVersion) {
        synchronized (USERS_MODIFICATION_LOCK) {
            if (!outlookUsers.containsKey(user)
                    && cachedVersion != null
                    && validateVersionNumber(user, userOutlookVersion)
                    && isUserOutlookVersionOutdated(userOutlookVersion)) {
                outlookUsers.put(user, userOutlookVersion);
            }
        }
    }

    /**
     * Validate version format.
     *
     * @param user           user.
     * @param outlookVersion  version string.
     * @return true -  if version matches the pattern for versions.
     *         false - if not and logs a warning.
     */
    protected boolean validateVersionNumber(final String user, final String outlookVersion) {
        final boolean versionMatches = VERSION_PATTERN.matcher(outlookVersion).matches();
        if (!versionMatches) {
            OutlookUpdateCounterService.log.warn("invalid version format for addOutlookUser {} with version '{}'", user, outlookVersion);
        }
        return versionMatches;
    }

    /**
     * @param userOutlookVersion current Outlook Add-In version of the user
     * @return true - if outlook add-in version is outdated. false - else.
     */
    private synchronized boolean isUserOutlookVersionOutdated(final String userOutlookVersion) {
        return OutlookUtil.cmpVersions(userOutlookVersion, cachedVersion) < 0;
    }

    /**
     * A thread-safe method to get an unodifiable Map of collected users.
     *
     * @return an unmodifiable Map of collected users
     * Map key String userUUID / Username,
     * value String Outlook Add-in version of the user
     */
    public Map<String, String> getCollectedUsers() {
        synchronized (USERS_MODIFICATION_LOCK) {
            return Collections.unmodifiableMap(new HashMap<>(outlookUsers));
        }
    }

    /**
     * A thread-safe method to clean the list of collected users.
     */
    public void cleanup() {
        synchronized (USERS_MODIFICATION_LOCK) {
            outlookUsers.clear();
        }
    }

    /**
     * Records the user and its Outlook Add-in version when a relevant request comes from the Outlook Add-in
     *
     * @param servletRequest servletRequest
     * @param userId         username or id of the user
     */
    public void handleRequest(HttpServletRequest servletRequest, String userId) {
        if (!notificationEnabled) {
            return;
        }

        try {
            String uri = servletRequest.getRequestURI();
            // Only relevant for these URIs
            if (uri.startsWith("/api/2/auth") ||
                    uri.startsWith("/api/2/config") ||
                    uri.contains("/login/saml2/sso/metadata")) {
                String userAgent = servletRequest.getHeader("user-agent");
                if (WebuiTools.isOutlookAddIn(userAgent)) {
                    String otlVersion = OutlookUtil.extractOTLVersion(userAgent);
                    if (StringUtils.isNotBlank(userId) && StringUtils.isNotBlank(otlVersion)) {
                        addOutlookUser(userId, otlVersion);
                    }
                }
            }
        } catch (Exception e) {
            log.warn("Error during check of Outlook Add-in version for update necessity: {}", e.getMessage());
        }
    }
}

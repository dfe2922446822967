package com.dravanix.server.util;

import com.dravanix.util.VersionUtil;
import com.dravanix.webui.util.WebuiTools;

import jakarta.servlet.http.HttpServletRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

/**
 * Decides whether picture in picture may be shown, based on the browser and the Outlook client
 * version in the User-Agent header.
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class BrowserUtil {

    /**
     * Versions strictly lower than this disable the feature. An equal version keeps it enabled.
     */
    static final String MIN_PIP_OUTLOOK_CLIENT_VERSION = "4.7.1";

    /**
     * Match the version string after the OutlookClient string.
     * Example Input:  Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.75 Safari/537.36
     * CAMB.skJ9uBjzow.D6.0dprdkwo354dhsmak.000001492.c997419735.1537890923.GULLIVER-mailboxsupport117-95f94d495-rv8cb/15.0.1367.3 SkypeShell/4.71.87.103
     * Example Input:  Mozilla/5.0 ( ReactorNetCore 1.1.3) Net.Server.Service/1.11.40.0  (/+v:1.0.3010.45125 ; e:OutlookClient/4.7.2_Bin_s2dkollr2_2 ; Mac Model/MacBookPro11,3 OS Version/10.14 (18A391) (ES)) Skype/4.72.83.104 (CAMB.skJ9uBjzow.D6.0dprdkwo354dhsmak.000001368.c662803908.1537775146.GULLIVER-mailboxsupport118-94b6fc7c-rv8a7/6.1.1275.29 SkypeShell/4.72.84.107)
     */
    static final String OUTLOOK_CLIENT_USER_AGENT_VERSION_REGEX = "(?<=OutlookClient\\/)(\\d+\\.\\d+\\.\\d+)";

    /**
     * The lookbehind keeps "OutlookClient/" out of the match, so group(0) is only the version. For
     * example, "OutlookClient/4.7.2_Bin_s2dkollr2_2" yields "4.7.2".
     */
    static final Pattern OUTLOOK_CLIENT_USER_AGENT_VERSION_PATTERN = Pattern.compile(OUTLOOK_CLIENT_USER_AGENT_VERSION_REGEX, Pattern.MULTILINE);

    /**
     * Check whether the picture in pip feature is enabled for the given request (client).
     * Returns the feature is disabled if any of the following is true:
     * <ul>
     * <li>User agent is Internet Explorer</li>
     * <li>User client agent is Outlook Client but lower version than {@link #MIN_PIP_OUTLOOK_CLIENT_VERSION}</li>
     * </ul>
     *
     * @param request HTTP servlet request, may be <code>null</code>
     *
     * @return {@code true} if the picture in picture feature is enabled for the given request, {@code false} otherwise.
     */
    public static boolean isFeaturePipEnabledForClient(final HttpServletRequest request) {
        // A null request fails neither check, so the feature counts as enabled.
        return !isIEBrowser(request) && !isOutlookClientLegacyVersion(request);
    }

    /**
     * Check whether the browser of the given client {@code request} is Internet Explorer. ANY IE version is supported!
     *
     * @param request HTTP servlet request, may be <code>null</code>.
     *
     * @return <code>true</code> if the browser of the given client {@code request} is Internet Explorer, otherwise <code>false</code>
     */
    private static boolean isIEBrowser(final HttpServletRequest request) {
        // Null is reported as not IE so that the caller can fall through to the Outlook check.
        if (request == null) {
            return false;
        }
        return WebuiTools.isInternetExplorer(request);
    }

    /**
     * Check whether the browser of the given client {@code request} uses an Outlook Client called by Outlook mobile app but uses an outdated version.
     *
     * @param request HTTP servlet request, may be <code>null</code>.
     *
     * @return <code>true</code> if the browser of the given client {@code request} uses an outdated Outlook Client, <code>false</code> otherwise
     */
    private static boolean isOutlookClientLegacyVersion(final HttpServletRequest request) {
        if (request == null) {
            return false;
        }
        final String userAgent = request.getHeader("User-Agent");
        if (userAgent == null || StringUtils.isEmpty(userAgent)) {
            return false;
        }
        final Matcher matcher = OUTLOOK_CLIENT_USER_AGENT_VERSION_PATTERN.matcher(userAgent);
        // A user agent without an OutlookClient token is not a legacy Outlook client.
        if (!matcher.find()) {
            return false;
        }
        final String versionString = matcher.group(0);
        // For example, "4.7.0" is lower than "4.7.1", so the feature is disabled. "4.7.2" is not
        // lower, so it stays enabled.
        if (VersionUtil.isVersionLower(versionString, MIN_PIP_OUTLOOK_CLIENT_VERSION)) {
            return true;
        }
        return false;
    }
}

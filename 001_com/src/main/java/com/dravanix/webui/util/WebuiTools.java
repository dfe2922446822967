/*
 * Static helpers for web views that format sizes, dates and strings, check user permissions,
 * decide whether navigation entries are shown, and classify browsers from the User-Agent header.
 * hasPermission is the base check: it takes a pipe-separated list in which any single match is
 * enough, and the module and enterprise-UI checks reuse it. hasPermissionToViewEntry chains the
 * private release-flag, licensing, module and role checks with the enterprise-UI hide check, and
 * stops at the first one that fails. getBrowserName lowercases the user agent and tests substrings
 * in a fixed order, so the first branch that matches decides the result. The class holds no
 * mutable state, only constants, and cannot be instantiated.
 */
package com.dravanix.webui.util;

import com.dravanix.config.type.FileConfigType;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.license.LicenseUtil;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.user.UserHelper;
import com.dravanix.util.Assert;
import com.dravanix.util.DateTimeUtil;
import com.dravanix.util.FileUtil;
import com.dravanix.util.HashUtil;
import com.dravanix.util.MimeTypeUtil;
import com.dravanix.util.ReflectionUtil;
import com.dravanix.util.SecurityUtil;
import com.dravanix.util.StringUtil;
import com.dravanix.webui.navigation.NavigationEntry;
import com.dravanix.webui.navigation.NavigationInstance;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.FastDateFormat;

@Log4j2
public class WebuiTools {
    /**
     * Chrome-on-iOS token, matched against the lowercased user agent; it is only consulted once
     * the WebKit branch has ruled out BlackBerry and Macintosh.
     */
    public static final String BROWSER_OS_MACINTOSH_MOBILE_CHROME = "crios";
    public static final String BROWSER_NAME_CHROME = "chrome";
    public static final String BROWSER_NAME_CHROME_MOBILE = "chromeMobile";
    public static final String BROWSER_NAME_FIREFOX = "firefox";
    public static final String BROWSER_NAME_FIREFOX_MOBILE = "firefoxMobile";
    public static final String BROWSER_NAME_EDGE = "edge";
    public static final String BROWSER_NAME_IE = "ie";
    public static final String BROWSER_NAME_SAFARI = "safari";
    public static final String BROWSER_NAME_SAFARI_MOBILE = "safariMobile";
    public static final String BROWSER_NAME_UNKNOWN = "unknown";
    public static final String BROWSER_NAME_HIDDEN = "hidden";
    public static final String BROWSER_NAME_BLACKBERRY = "blackberry";
    public static final String BROWSER_NAME_OUTLOOK = "outlook";
    public static final String BROWSER_NAME_PROCESS = "process";
    public static final String SEPARATOR_AND = "&";
    /**
     * Every key below is compared with a lowercased user agent, so each must stay lowercase or it
     * will never match.
     */
    private static final String BROWSER_KEY_FIREFOX = "firefox";
    private static final String BROWSER_KEY_FIREFOX_MOBILE = "mobile";
    private static final String BROWSER_KEY_EDGE = "edg";
    private static final String BROWSER_KEY_CHROME = "chrome";
    private static final String BROWSER_KEY_IE_LEGACY = "msie";
    private static final String BROWSER_KEY_IE_MODERN = "trident";
    private static final String BROWSER_KEY_WEBKIT = "applewebkit";
    private static final String BROWSER_KEY_BLACKBERRY_10 = "bb10";
    private static final String BROWSER_KEY_BLACKBERRY_PLAYBOOK = "rim tablet";
    private static final String BROWSER_KEY_BLACKBERRY_7 = "blackberry";
    /**
     * getBrowserName tests only the first three entries of this array, and only alongside the
     * legacy IE token.
     */
    private static final String[] BROWSER_IE_VERSIONS = {"8.0", "9.0", "10.0", "11.0"};
    private static final String BROWSER_OS_ANDROID = "android";
    private static final String BROWSER_OS_MACINTOSH = "macintosh";
    private static final String BROWSER_DEVICE_IPAD = "ipad";
    private static final String BROWSER_DEVICE_IPHONE = "iphone";

    private WebuiTools() {
        // Static tool class
    }

    public static String formatFileSize(final long fileSize) {
        return FileUtil.bytesToString(fileSize);
    }

    public static long parseToBytes(String fileSize) {
        return FileUtil.parseToBytes(fileSize);
    }

    /**
     * Get the notification bar message for a specific user.
     *
     * @param request The HTTP servlet request
     * @return The notification bar message
     */
    public static Map<String, NotificationBarUtil.NotificationMessage> getNotificationBarMessage(final HttpServletRequest request) {
        // Passing false means no session is created just to read notifications, so session may be
        // null here.
        final HttpSession session = request.getSession(false);
        final Map<String, NotificationBarUtil.NotificationMessage> notificationBarMessages = NotificationBarUtil.getMessages(session);
        final Map<String, NotificationBarUtil.NotificationMessage> messagesCopy;
        if (notificationBarMessages != null) {
            // The copy gives sortNotifications its own map, so the map read from the session is
            // not handed to it.
            messagesCopy = new HashMap<>(notificationBarMessages);
        } else {
            // No stored messages gives an empty map, so the sorted result is built from an empty
            // copy.
            messagesCopy = new HashMap<>(1);
        }
        return NotificationBarUtil.sortNotifications(messagesCopy);
    }

    /**
     * Shortens the specified String to the given maximum length
     *
     * @param longString The string to be shortened
     * @param maxLength  The maximum length of the resulting string
     * @return The shortened string
     */
    public static String getShortString(String longString, int maxLength) {
        // StringUtils.abbreviate appends "..." within the limit, so ("abcdefg", 6) gives "abc...";
        // strings at or under maxLength return unchanged, null returns null, and maxLength below 4
        // throws IllegalArgumentException.
        return StringUtils.abbreviate(longString, maxLength);
    }

    /**
     * Gets the mime type of the given file name
     *
     * @param fileName the name of the uploaded file
     * @return the mime type of the file
     */
    public static String getMimeTypeImage(String fileName) {
        return MimeTypeUtil.getMimeType(fileName);
    }

    /**
     * Gets the size of an object
     *
     * @param object the object
     * @return the size of the object
     */
    public static int getSize(Object object) {
        // CollectionUtils.size counts collections, maps, arrays, iterators and enumerations,
        // returns 0 for null, and throws IllegalArgumentException for other types.
        return CollectionUtils.size(object);
    }

    /**
     * Check if the user has the defined permission
     *
     * @param user  The user
     * @param roles the string with roles to be checked
     * @return True if the user has the requested permission(s) at least once
     */
    public static boolean hasPermission(IUser user, String roles) {
        // An empty or null role string never grants access, even to a user who holds every role.
        if (StringUtils.isEmpty(roles)) {
            return false;
        }

        if (user == null) {
            return false;
        }

        // Alternatives are OR-ed. For "ADMIN|GROUP_SALES" the user passes with the ADMIN role or
        // with membership in the group named by the whole "GROUP_SALES" token.
        for (String role : roles.split("\\|")) {
            boolean hasRole;
            // The "GROUP_" prefix picks group membership over role membership, and the token is
            // passed to UserHelper with its prefix still attached.
            if (role.startsWith("GROUP_")) {
                hasRole = UserHelper.isMemberOfGroup(role, user.getGroups());
            } else {
                hasRole = user.isMemberOfRole(role);
            }
            if (hasRole) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRoleInGroup(IUserGroup group, final String role) {
        return group.isMemberOfRole(role);
    }

    public static boolean isGivenUserInGroup(final IUser user, final String group) {
        return SecurityUtil.isUserInGroup(user, group);
    }

    /**
     * Checks if a certain {@link NavigationEntry} is part of the current breadcrumb.
     *
     * @param navigationEntry The {@link NavigationEntry} to be checked.
     * @param navData         The {@link NavigationInstance} of the current page.
     * @return (true) in case the {@link NavigationEntry} is part of the breadcrumb, (false) otherwise
     */
    public static boolean isPartOfBreadCrumb(NavigationEntry navigationEntry, NavigationInstance navData) {
        // Membership uses the breadcrumb collection's contains, so it depends on how
        // NavigationEntry defines equality; a null navData throws.
        return navData.getBreadCrumb().contains(navigationEntry);
    }

    public static String formatTimestamp(long timestamp) {
        // A zero timestamp renders as blank instead of the epoch date.
        if (timestamp == 0) {
            return "";
        }
        final IUser user = AuthenticationHelper.getLoggedInUser();
        // Uses the logged-in user's language, or "en" when no user is authenticated.
        return DateTimeUtil.getDateTimeWithLanguage(timestamp, user == null ? "en" : user.getLanguage());
    }

    public static String formatTimestamp(long timestamp, Locale locale) {
        // Relies on formatDate for the zero case: new Date(0).getTime() is 0, so a zero timestamp
        // also yields "".
        return formatDate(new Date(timestamp), locale);
    }

    public static String formatDate(Date date) {
        // A null date yields "N/A", while a date at epoch zero yields an empty string; callers can
        // tell unknown apart from unset.
        if (date == null) {
            return "N/A";
        }
        if (date.getTime() == 0) {
            return "";
        }
        // The no-argument instance uses the default pattern and locale of the JVM, not the user's
        // language.
        FastDateFormat fastDateFormat = FastDateFormat.getInstance();
        return fastDateFormat.format(date);
    }

    public static String formatDate(Date date, Locale locale) {
        if (date == null) {
            return "N/A";
        }
        if (date.getTime() == 0) {
            return "";
        }
        // A new DateFormat is built on each call, so the non-thread-safe formatter is never shared
        // between requests.
        final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
        return dateFormat.format(date);
    }

    public static String formatTime(Date date) {
        if (date == null) {
            return "N/A";
        }
        if (date.getTime() == 0) {
            return "";
        }
        // Produces hours, minutes and seconds with colons, with no date part.
        return DateFormatUtils.ISO_8601_EXTENDED_TIME_FORMAT.format(date);
    }

    public static List<String> convertStringToList(String string, String seperator) {
        return StringUtil.convertStringToList(string, seperator);
    }

    /**
     * Check if logged-in user has permission to view the entry.
     *
     * @param user      The user
     * @param entry     The navigation entry
     * @param config    The configuration values
     * @param releaseFlags the release flags
     * @return True if the user has a role specified in the "visibleFor" attribute of the entry
     */
    public static boolean hasPermissionToViewEntry(IUser user, NavigationEntry entry, Map<String, Serializable> config, Map<String, Boolean> releaseFlags) {
        // The entry is checked before the null-user test, so a null entry throws even when the
        // user is null.
        Assert.notNull(entry, "Uri may not be null!");
        // The order matters for cost and side effects: the user is null-checked first so the later
        // checks can dereference it, release flags are evaluated next, and the enterprise-UI hide
        // check runs last and is negated.
        return user != null &&
                areReleaseFlagRequirementsMet(entry, config, releaseFlags) &&
                areLicensingRequirementsMet(user, entry) &&
                areModuleRequirementsMet(user, entry) &&
                areRoleRequirementsMet(user, entry) &&
                !isHiddenByEnterpriseUI(user, entry);
    }

    private static boolean areModuleRequirementsMet(IUser user, NavigationEntry entry) {
        // Commas mean AND while each part is handed to hasPermission, where pipes mean OR. "a|b,c"
        // therefore requires (a or b) and c. A missing attribute imposes no module requirement.
        String requiredModules = (String) entry.getAttrs().get("requiresModule");
        if (requiredModules != null) {
            final String[] modules = requiredModules.split(",");
            for (String module : modules) {
                if (!hasPermission(user, module)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean areRoleRequirementsMet(IUser user, NavigationEntry entry) {
        String visibleFor = (String) entry.getAttrs().get("visibleFor");
        if (visibleFor == null) {
            // Entries without a "visibleFor" attribute are hidden from every user; this check is
            // opt-in visibility, not opt-out.
            return false;
        }
        // Parts separated by "&" are AND-ed and trimmed, so "ADMIN & AUDIT" needs one role name
        // occurring in "ADMIN" and one occurring in "AUDIT".
        String[] visibleForRoles = visibleFor.split(WebuiTools.SEPARATOR_AND);
        Set<? extends IRole> roles = user.getRoles();
        for (String visibleRole : visibleForRoles) {
            if (!WebuiTools.isRoleContained(roles, visibleRole.trim())) {
                return false;
            }
        }
        return true;
    }

    private static boolean areLicensingRequirementsMet(IUser user, NavigationEntry entry) {
        // Passes when the entry does not demand a license (any value other than exactly "true"),
        // when the account type is 2, or when any of the user's role names is among
        // IRole.SECUROOMS_LICENSED_ROLES.
        return !"true".equals((String) entry.getAttrs().get("requiresLicense"))
                || user.getAccountType() == 2
                || CollectionUtils.containsAny(
                user.getRoles().stream().map(IRole::getName).collect(Collectors.toSet()),
                Set.of(IRole.SECUROOMS_LICENSED_ROLES));
    }

    private static boolean areReleaseFlagRequirementsMet(NavigationEntry entry, Map<String, Serializable> config, Map<String, Boolean> releaseFlags) {
        String requiresFeature = (String) entry.getAttrs().get("requiresFeature");
        String requiresNotFeature = (String) entry.getAttrs().get("requiresNotFeature");

        if (requiresFeature == null && requiresNotFeature == null) {
            // No feature flags are selected. We can return true because we do not care.
            return true;
        }
        // Naming the same flag as both required and forbidden can never be satisfied, so it is
        // logged and the entry is hidden.
        if (requiresFeature != null && requiresFeature.equals(requiresNotFeature)) {
            log.warn("Feature flag cannot be required to be set and not set at the same time!");
            return false;
        }
        // A required flag counts as on if either map holds Boolean.TRUE for it; a flag absent from
        // both maps counts as off.
        Boolean requiresFeatureMet = requiresFeature != null &&
                (Boolean.TRUE.equals(config.get(requiresFeature))
                        || Boolean.TRUE.equals(releaseFlags.get(requiresFeature)));
        // A forbidden flag must be explicitly Boolean.FALSE in at least one map. A flag missing
        // from both maps does not satisfy requiresNotFeature.
        Boolean requiresNotFeatureMet = requiresNotFeature != null &&
                (Boolean.FALSE.equals(config.get(requiresNotFeature))
                        || Boolean.FALSE.equals(releaseFlags.get(requiresNotFeature)));
        // When both attributes are set to different flags, both must be met.
        return (requiresNotFeature == null || requiresNotFeatureMet) && (requiresFeature == null || requiresFeatureMet);
    }

    /**
     * Checks if an entry can be viewed or not.
     *
     * @param entry  The {@link NavigationEntry}
     * @param config The configuration
     * @return (true) if the entry can be viewed, (false) otherwise
     */
    public static boolean hasConfigEnabledToViewEntry(NavigationEntry entry, Map<String, Serializable> config) {
        Assert.notNull(entry, "Entry may not be null!");
        String configValue = (String) entry.getAttrs().get("configValue");
        // Entries that name no config key are always viewable.
        if (configValue == null) {
            return true;
        }
        // Only a stored Boolean.TRUE enables the entry; a missing key, a FALSE, or a non-Boolean
        // value such as the string "true" all hide it.
        return Boolean.TRUE.equals(config.get(configValue));
    }

    // True if any of the user's role names occurs within the given value
    private static boolean isRoleContained(final Set<? extends IRole> userRoles, final String value) {
        // The loop does not stop at the first hit, but the result only depends on whether any role
        // name matched.
        boolean contained = false;
        for (IRole s : userRoles) {
            // This is a substring test on the required value. A role named "ADMIN" therefore
            // satisfies a value of "SUPERADMIN", and a role with an empty name matches every
            // value.
            if (value.contains(s.getName())) {
                contained = true;
            }
        }
        return contained;
    }

    public static boolean isHiddenByEnterpriseUI(final IUser user, final NavigationEntry navigationEntry) {
        String hiddenByEnterpriseUi = (String) navigationEntry.getAttrs().get("hiddenByEnterpriseUi");
        // Hides an entry only when the attribute is exactly "true" and the user passes the
        // "config.group.enterprise.ui" permission check.
        return hiddenByEnterpriseUi != null && hiddenByEnterpriseUi.equals("true") && WebuiTools.hasPermission(user, "config.group.enterprise.ui");
    }

    public static boolean isFolder(final INode node) {
        return node instanceof IFolder;
    }

    public static boolean isModuleLicensed(String property) {
        // Null or empty names are treated as unlicensed without consulting the license.
        if (StringUtils.isEmpty(property)) {
            return false;
        }

        // Licensing is decided purely by the key's presence in the license's module map,
        // regardless of the mapped value.
        return LicenseUtil.getLicense().getModules().containsKey(property);
    }

    public static boolean isModuleEnabledProperty(final String property) {
        // Matches keys such as "config.group.mail.enabled"; a null property throws
        // NullPointerException.
        return property.startsWith("config.group") && property.endsWith(".enabled");
    }

    public static Object getStatic(final String content) {
        // The content string is passed unchanged to ReflectionUtil, which resolves the static
        // field it names.
        return ReflectionUtil.getStaticFieldValue(content);
    }

    public static int calculateRemainingDays(final long timeStamp) {
        // Negative differences are clamped, so any timestamp already in the past reports 0 days
        // instead of a negative count.
        return Math.max(0, DateTimeUtil.millisToDays(timeStamp - System.currentTimeMillis()));
    }

    /**
     * Retrieves the browser name from an HTTP servlet request.
     *
     * @param request The HTTP servlet request
     * @return The determined browser name
     */
    public static String getBrowserName(final HttpServletRequest request) {
        String userAgentString = request.getHeader("User-Agent");
        return getBrowserName(userAgentString);
    }

    /**
     * Retrieves the browser name from a user-agent string.
     *
     * @param userAgentString The user-agent string
     * @return The determined browser name
     */
    public static String getBrowserName(final String userAgentString) {
        String browserName = BROWSER_NAME_HIDDEN;
        if (userAgentString != null) {
            // Lowercasing once lets every key below be matched case-insensitively with plain
            // contains.
            final String ua = userAgentString.toLowerCase();
            // Edge is tested first because Edge user agents also contain "chrome" and
            // "applewebkit", which later branches would claim.
            if (ua.contains(BROWSER_KEY_EDGE)) {
                browserName = BROWSER_NAME_EDGE;
            } else if (ua.contains(BROWSER_KEY_FIREFOX) && !ua.contains(BROWSER_OS_ANDROID)) {
                if (ua.contains(BROWSER_KEY_FIREFOX_MOBILE)) {
                    browserName = BROWSER_NAME_FIREFOX_MOBILE;
                } else {
                    browserName = BROWSER_NAME_FIREFOX;
                }
            } else if (ua.contains(BROWSER_KEY_IE_LEGACY) &&
                    (ua.contains(BROWSER_IE_VERSIONS[0]) ||
                            ua.contains(BROWSER_IE_VERSIONS[1]) ||
                            ua.contains(BROWSER_IE_VERSIONS[2]))) {
                browserName = BROWSER_NAME_IE;
            } else if (ua.contains(BROWSER_KEY_IE_MODERN)) {
                browserName = BROWSER_NAME_IE;
            } else if (ua.contains(BROWSER_KEY_CHROME)) {
                if (ua.contains(BROWSER_OS_ANDROID)) {
                    browserName = BROWSER_NAME_CHROME_MOBILE;
                } else {
                    browserName = BROWSER_NAME_CHROME;
                }
            } else if (ua.contains(BROWSER_KEY_WEBKIT)) {
                if (ua.contains(BROWSER_KEY_BLACKBERRY_10) || ua.contains(BROWSER_KEY_BLACKBERRY_7) || ua.contains(BROWSER_KEY_BLACKBERRY_PLAYBOOK)) {
                    browserName = BROWSER_NAME_BLACKBERRY;
                } else {
                    // On a desktop Mac, WebKit without a Chrome token is reported as Safari. The
                    // iOS Chrome token is checked next, and any other WebKit agent is taken as
                    // mobile Safari.
                    if (ua.contains(BROWSER_OS_MACINTOSH)) {
                        browserName = BROWSER_NAME_SAFARI;
                    } else if (ua.contains(BROWSER_OS_MACINTOSH_MOBILE_CHROME)) {
                        browserName = BROWSER_NAME_CHROME_MOBILE;
                    } else {
                        browserName = BROWSER_NAME_SAFARI_MOBILE;
                    }
                }
            } else if (isOutlookAddIn(ua)) {
                browserName = BROWSER_NAME_OUTLOOK;
            } else if (isProcessClient(ua)) {
                browserName = BROWSER_NAME_PROCESS;
            } else {
                log.debug("Can not determine browser name for user-agent {}", ua);
                browserName = BROWSER_NAME_UNKNOWN;
            }
        }
        return browserName;
    }

    public static boolean isMobileBrowser(final String userAgentString) {
        boolean isMobile = false;
        if (userAgentString != null) {
            final String ua = userAgentString.toLowerCase();
            // Only iPad, iPhone and Android tokens count as mobile; other mobile platforms return
            // false.
            if (ua.contains(BROWSER_DEVICE_IPAD) || ua.contains(BROWSER_DEVICE_IPHONE) || ua.contains(BROWSER_OS_ANDROID)) {
                isMobile = true;
            }
        }
        return isMobile;
    }

    public static boolean isOutlookAddIn(final String userAgentString) {
        // containsIgnoreCase returns false for a null user agent instead of throwing.
        return StringUtils.containsIgnoreCase(userAgentString, "OutlookClient");
    }

    public static boolean isProcessClient(final String userAgentString) {
        // Either marker is enough; "okhttp" matches agents sent by the OkHttp client library.
        return StringUtils.containsIgnoreCase(userAgentString, "ProcessClient") ||
                StringUtils.containsIgnoreCase(userAgentString, "okhttp");
    }

    public static boolean isInternetExplorer(final HttpServletRequest request) {
        // A request without a User-Agent yields "hidden", so it is never treated as Internet
        // Explorer.
        return StringUtils.equals(getBrowserName(request), BROWSER_NAME_IE);
    }

    /**
     * Always returns true.
     *
     * @return true
     */
    public static boolean isE2ESupported() {
        return true;
    }

    public static String getFavIconVersion(final Object o) {
        // The MD5 of the file bytes changes whenever the icon content changes; it is URL-encoded
        // so it can be placed in a URL.
        if (o instanceof final FileConfigType.FileContent fileContent) {
            return URLEncoder.encode(HashUtil.createMD5(fileContent.getContent()), StandardCharsets.UTF_8);
        } else {
            log.error("Can not encode hash for url, favicon hash is not calculated, because its not of type {}", FileConfigType.FileContent.class.getSimpleName());
            // Any other type, including null, is logged and gets an empty version string.
            return "";
        }
    }
}

/*
 * Lets a user who must set a new password reach a SubmitBox process page. It looks for a process
 * UUID in the request, loads that process ticket and checks that the ticket points at a SubmitBox
 * portal page. If the ticket's owner is forced to change their password, the owner's username is
 * stored in the session under ForceNewPasswordInterceptor's bypass attribute. That interceptor
 * then skips enforcement for this user. Every branch returns true, so this interceptor never
 * blocks a request; it only adds the attribute.
 */
package com.dravanix.server.intercept;

import com.dravanix.model.IProcessTicket;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.util.RequestUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.lang.NonNull;
import org.springframework.web.servlet.HandlerInterceptor;

@Log4j2
public class BypassForceNewPasswordInterceptorInterceptor implements HandlerInterceptor {

    /**
     * Prefixes of request paths on which a bypass may be granted; any other path returns straight
     * away.
     */
    public static final List<String> BYPASS_FORCE_NEW_PASSWORD_RESOURCE_PATHS = List.of(
            "/webui/startProcess.html"
    );

    /**
     * Captures hex digits and hyphens after "process=", case-insensitively. For example,
     * "process=AB12-cd&x=1" gives "AB12-cd", because the capture stops at "&".
     */
    private static final Pattern PROCESS_UUID_PATTERN = Pattern.compile(
            "process=([a-f0-9\\-]+)",
            Pattern.CASE_INSENSITIVE
    );

    @Setter
    private IProcessManager processManager;
    @Setter
    private IUserManager userManager;
    @Setter
    private ISecurityManager securityManager;

    @Override
    @SuppressWarnings("java:S3516")
    public boolean preHandle(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull Object handler) {
        String requestPath = RequestUtil.getResourcePath(request);
        // A path matches when it starts with a listed prefix, so "/webui/startProcess.html?x" also
        // qualifies.
        if (requestPath == null || BYPASS_FORCE_NEW_PASSWORD_RESOURCE_PATHS.stream().noneMatch(requestPath::startsWith)) {
            return true;
        }

        String resourcePath = RequestUtil.getResourcePath(request, true, true);

        // find() takes the first "process=" occurrence anywhere in the path, not only at its
        // start.
        Matcher matcher = PROCESS_UUID_PATTERN.matcher(resourcePath);
        if (!matcher.find()) {
            return true;
        }

        String processUuid = matcher.group(1); // Group 1 contains the uuid part
        log.debug("Found process UUID in resource path: {}", processUuid);

        // An unknown UUID gives no ticket and no bypass.
        IProcessTicket processTicket = processManager.findProcessTicketByUuidWithPageList(processUuid);
        if (processTicket == null) {
            return true;
        }

        if (!isSubmitBoxTicket(processTicket)) {
            log.debug("Process ticket {} is not a SubmitBox ticket, skipping bypass", processUuid);
            return true;
        }
        log.debug("Process ticket {} is a SubmitBox ticket, proceeding with bypass check", processUuid);

        String processTicketUserUuid = processTicket.getUserUuid();
        if (StringUtils.isEmpty(processTicketUserUuid)) {
            return true;
        }

        IUser user = userManager.findUserByUuid(processTicketUserUuid);
        if (user == null) {
            return true;
        }

        // The bypass is granted only for a flagged user, and only to the ticket's owner, not to
        // whoever is logged in.
        if (securityManager.isForcedToSetNewPassword(user)) {
            log.info("User {} is forced to set a new password, setting bypass attribute", user.getUsername());
            // Passing true creates a session if none exists, so the attribute is still stored for
            // a request that has no session yet.
            HttpSession session = request.getSession(true);
            session.setAttribute(ForceNewPasswordInterceptor.BYPASS_PASSWORD_ENFORCEMENT_ATTRIBUTE, user.getUsername());
        }

        return true;
    }

    /**
     * True as soon as one page starts with "/secuform/portal/" and contains the literal
     * "?type=submitbox". For example, "/secuform/portal/f?type=submitbox" matches, but
     * "/secuform/portal/f?id=1&type=submitbox" does not, because there the parameter follows "&".
     * A missing or empty page list gives false.
     */
    private boolean isSubmitBoxTicket(IProcessTicket processTicket) {
        if (processTicket == null || processTicket.getPageList() == null || processTicket.getPageList().isEmpty()) {
            return false;
        }

        for (String page : processTicket.getPageList()) {
            if (page != null && page.startsWith("/secuform/portal/") && page.contains("?type=submitbox")) {
                return true;
            }
        }

        return false;
    }
}

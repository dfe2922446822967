/*
 * After a successful login, copies client and user details into the HTTP session: the remote
 * address, the principal's string form, the user's uuid and a sanitized User-Agent, and finally
 * the authentication itself through AuthenticationHelper. The two public constants name session
 * attributes that other code can read back. If no uuid can be retrieved, the handler throws
 * SessionAuthenticationException before anything is written to the session.
 */
package com.dravanix.server.authentication.success.handler;

import com.dravanix.server.authentication.IAuthenticationRetriever;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.util.HeaderUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;
import org.springframework.stereotype.Component;

/** Saves information about the authenticated user and client to the session,
 * so it can be retrieved from other places.
 */
@Component("sessionInformationSuccessHandler")
public class SessionInformationSuccessHandler implements AuthenticationSuccessHandler {
    public static final String IP_ADDRESS_SESSION_ATTRIBUTE = "REMOTE_ADDRESS";
    public static final String LOGGED_IN_USER_SESSION_ATTRIBUTE = "LOGGED_IN_USER";
    
    private IAuthenticationRetriever authenticationRetriever;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
                                        Authentication authentication) {

        String userAgent = request.getHeader("User-Agent");
        String remoteAddress = request.getRemoteAddr();
        // Objects.toString gives "null" for a null principal and otherwise the principal's own
        // toString, which is not necessarily a bare username.
        String loggedInUsername = Objects.toString(authentication.getPrincipal());
        // The uuid is retrieved before the session is touched, so a failure leaves none of these
        // attributes set. The session is then obtained with getSession(true), which creates one if
        // needed.
        String loggedInUuid = authenticationRetriever.retrieveAuthenticatedUserUuid(authentication)
                .orElseThrow(() -> new SessionAuthenticationException(
                        "Could not retrieve authenticated users uuid from authentication!"));
        
        // save client and user information in the session for later use
        HttpSession session = request.getSession(true);
        session.setAttribute(SessionInformationSuccessHandler.IP_ADDRESS_SESSION_ATTRIBUTE,
                remoteAddress);
        session.setAttribute(SessionInformationSuccessHandler.LOGGED_IN_USER_SESSION_ATTRIBUTE,
                loggedInUsername);
        // The uuid attribute uses a literal key rather than a shared constant, so readers must
        // repeat this exact string.
        session.setAttribute("dravanix.logged.in.user.uuid",
                loggedInUuid);
        
        // The header is stored under its own name, "User-Agent", after sanitizing, not as the raw
        // value read above.
        session.setAttribute("User-Agent", HeaderUtil.sanitizeUserAgent(userAgent));
        
        // store the authentication object in the session manually
        AuthenticationHelper.setAuthentication(authentication, session);
    }


    @Autowired
    public void setAuthenticationRetriever(IAuthenticationRetriever authenticationRetriever) {
        this.authenticationRetriever = authenticationRetriever;
    }
}

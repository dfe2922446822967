package com.dravanix.webui.filter;

import com.dravanix.server.rest.RestUtil;
import com.dravanix.server.util.SessionUtil;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import lombok.extern.log4j.Log4j2;

/**
* Creates a new session when the requested one is missing or timed out; REST calls are then
* rejected as unauthorized, other requests with a timed-out session are sent to the login page.
*/
@Log4j2
public class SessionTimedOutFilter extends DravanixServletFilter {

    public SessionTimedOutFilter(String name) {
        super(name);
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpReq = (HttpServletRequest) req;
        HttpServletResponse httpRes = (HttpServletResponse) res;

        // An id was sent but the container no longer accepts it, so the session expired or is
        // unknown.
        if ((httpReq.getRequestedSessionId() != null) && (!httpReq.isRequestedSessionIdValid())) {
            // The session ID was in the request, but the session is timed out
            HttpSession session = httpReq.getSession(true);

            log.debug("Creating new session {} from {}", session.getId(), getClass().getSimpleName());
            if (RestUtil.isRestCall(httpReq)) {
                log.info("Session '{}' timed out. So REST call is not authorized.", SessionUtil.abbreviateSessionId(session.getId()));
                httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            } else {
                log.info("Session '{}' timed out. Redirecting to session timed out page", SessionUtil.abbreviateSessionId(session.getId()));
                RedirectUtil.redirectToPage(httpReq, httpRes, "/login");
            }
            // Neither branch reaches the chain.
            return;
        } else if (httpReq.getRequestedSessionId() == null) {
            HttpSession session = httpReq.getSession(true);

            log.debug("Creating new session {} from {}", session.getId(), getClass().getSimpleName());
            if (RestUtil.isRestCall(httpReq)) {
                httpRes.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        }

        // Only requests with a valid session id, or non-REST requests that just got a new session,
        // get here.
        chain.doFilter(req, res);
    }
}

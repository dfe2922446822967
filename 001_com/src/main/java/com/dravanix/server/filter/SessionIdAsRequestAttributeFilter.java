package com.dravanix.server.filter;

import com.dravanix.server.util.SessionUtil;
import com.dravanix.webui.filter.DravanixServletFilter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

/**
 * Puts the id of an existing session, abbreviated, into the request attribute
 * {@value #SESSION_ID_ATTRIBUTE}, from where server events take it. The full id never leaves the
 * session; no session is created.
 */
public class SessionIdAsRequestAttributeFilter extends DravanixServletFilter {

    /** Request attribute read by EventBaseData. */
    public static final String SESSION_ID_ATTRIBUTE = "dravanix.session.id.attribute";

    public SessionIdAsRequestAttributeFilter(final String name) {
        super(name);
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        if (request instanceof HttpServletRequest httpRequest) {
            final HttpSession session = httpRequest.getSession(false);
            if (session != null) {
                request.setAttribute(SESSION_ID_ATTRIBUTE, SessionUtil.abbreviateSessionId(session.getId()));
            }
        }
        chain.doFilter(request, response);
    }
}

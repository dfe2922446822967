/*
 * Base for the web UI's servlet filters: it holds a filter name fixed at construction and supplies
 * init and destroy methods that only log, so subclasses implement just doFilter. logRedirect gives
 * them one debug line per redirect.
 */
package com.dravanix.webui.filter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

@Log4j2
@RequiredArgsConstructor
public abstract class DravanixServletFilter implements Filter {
    @Getter private final String name;

    public void destroy() {
        log.debug("Destroying {}", getClass().getSimpleName());
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        log.debug("Initializing servlet filter '{}'", getClass().getSimpleName());
    }

    protected void logRedirect(String from, String to) {
        log.debug(
            "Redirecting from [{}] to [{}]",
            from,
            to
            );
    }
}

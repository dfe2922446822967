package com.dravanix.server.filter;

import com.dravanix.webui.filter.DravanixServletFilter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

/**
 * Gives a plain servlet filter a name, so the filter chain proxy can map it like its own filters.
 */
public class SimpleFilterWrapper extends DravanixServletFilter {

    private final Filter filter;

    public SimpleFilterWrapper(final String name, final Filter filter) {
        super(name);
        this.filter = filter;
    }

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        super.init(filterConfig);
        filter.init(filterConfig);
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        filter.doFilter(request, response, chain);
    }

    @Override
    public void destroy() {
        filter.destroy();
        super.destroy();
    }
}

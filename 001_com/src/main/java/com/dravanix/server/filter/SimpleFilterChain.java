package com.dravanix.server.filter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;
import java.util.List;

/**
 * Runs the given filters in order and then continues with the original chain. A filter that does
 * not call the chain ends the request there.
 */
public class SimpleFilterChain implements FilterChain {

    private final List<Filter> filters;

    private final FilterChain originalChain;

    private int position;

    public SimpleFilterChain(final List<Filter> filters, final FilterChain originalChain) {
        this.filters = List.copyOf(filters);
        this.originalChain = originalChain;
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response) throws IOException, ServletException {
        if (position < filters.size()) {
            filters.get(position++).doFilter(request, response, this);
        } else {
            originalChain.doFilter(request, response);
        }
    }
}

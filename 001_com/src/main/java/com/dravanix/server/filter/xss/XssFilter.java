package com.dravanix.server.filter.xss;

import com.dravanix.server.util.xss.XssProtector;
import com.dravanix.webui.filter.DravanixServletFilter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Filter for xss active scripts.
 */
public class XssFilter extends DravanixServletFilter {

	private final Set<String> whitelist;
	private final Set<String> paramNameBlacklist;
	private final XssProtector xssProtector;

	public XssFilter(final String filterName, final XssProtector xssProtector, final String whitelist, final String paramNameBlacklist) {
		super(filterName);
		this.xssProtector = xssProtector;
		this.whitelist = createSetFromParam(whitelist);
		this.paramNameBlacklist = createSetFromParam(paramNameBlacklist);
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// Every request is wrapped, so all later reads of headers and parameters go through the
		// cleanup; the cast assumes an HTTP request.
		chain.doFilter(
				new XssRequestWrapper(xssProtector, (HttpServletRequest) request, whitelist, paramNameBlacklist),
				response);
	}

	/**
	 * Splits on commas without trimming, so "a, b" yields "a" and " b". Null or empty gives an empty set;
	 * the set is unmodifiable because each request shares it.
	 */
	private Set<String> createSetFromParam(final String parameters) {
		final Set<String> set;
		if (parameters != null && !parameters.isEmpty()) {
			final String[] parameterArray = parameters.split(",");
			set = new HashSet<>(Arrays.asList(parameterArray));
		} else {
			set = new HashSet<>(1);
		}
		return Collections.unmodifiableSet(set);
	}
}

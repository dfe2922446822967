/*
 * Wraps an HTTP request so that headers, parameters, the query string and the request URL pass
 * through XssProtector when the application reads them. Names in the whitelist skip cleaning and
 * come back unchanged. Parameter lookups and the URL first reject any name containing a
 * blacklisted substring by throwing IllegalArgumentException. Both sets are shared across requests
 * and only read here, and values are cleaned on each read rather than stored.
 */
package com.dravanix.server.filter.xss;

import com.dravanix.server.util.xss.XssProtector;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XssRequestWrapper extends HttpServletRequestWrapper {

	private static final Logger log = LogManager.getLogger(XssRequestWrapper.class);

	/**
	 * Fixed keys under which the whole query string and URL are looked up in the whitelist, so
	 * listing them there exempts those values.
	 */
	private static final String QUERY_STRING_PARAMETER = "queryString";
	private static final String REQUEST_URL_PARAMETER = "requestUrl";

	private final XssProtector xssProtector;
	private final Set<String> whitelist;
	private final Set<String> paramNameBlacklist;

	public XssRequestWrapper(final XssProtector xssProtector, final HttpServletRequest servletRequest,
			final @NonNull Set<String> whitelist,
			final @NonNull Set<String> paramNameBlacklist) {
		super(servletRequest);
		this.xssProtector = xssProtector;
		this.whitelist = whitelist;
		this.paramNameBlacklist = paramNameBlacklist;
	}

	/**
	 * Substring match: with blacklist entry "class", a name "myclassId" is rejected; null or empty
	 * names pass without any check.
	 */
	private void checkForValidParameterName(final String paramName) {
		if (paramName == null || paramName.isEmpty()) {
			return;
		}
		for (final String blacklist : paramNameBlacklist) {
			if (paramName.contains(blacklist)) {
				throw new IllegalArgumentException("Request with invalid parameter name was detected. Parameter is " + "blacklisted.");
			}
		}
	}

	/**
	 * The whitelist is keyed by header or parameter name, or by the fixed keys above; the boolean
	 * tells XssProtector whether the value is a parameter, and headers and the URL pass false.
	 */
	private String cleanXSS(final String name, final String value, final boolean isParamter) {
		if (whitelist.contains(name)) {
			log.debug("Parameter '{}' skipped for XSS cleanup (whitelist)", name);
			return value;
		}
		return xssProtector.protectString(value, isParamter);
	}

	@Override
	public String getHeader(final String name) {
		final String value = super.getHeader(name);
		if (value == null) {
			return null;
		}
		return cleanXSS(name, value, false);
	}

	@Override
	public String getParameter(final String name) {
		checkForValidParameterName(name);
		final String value = super.getParameter(name);
		if (value == null) {
			return null;
		}
		return cleanXSS(name, value, true);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		final Map<String, String[]> parameters = super.getParameterMap();
		// Cleaning writes into a new HashMap so the map from the wrapped request is left as is;
		// its value arrays stay shared until an entry is replaced.
		final Map<String, String[]> result = new HashMap<>(parameters);
		for (final Map.Entry<String, String[]> entry : result.entrySet()) {
			checkForValidParameterName(entry.getKey());
			boolean dirty = false;

			final String[] values = entry.getValue();
			final String[] newValues = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				final String cleanValue = cleanXSS(entry.getKey(), values[i], true);
				// An entry is replaced only if some value changed: for ["a","<b>"] with only the
				// second altered, the whole new array is stored, while an unchanged ["a","b"]
				// keeps the original array.
				if (!dirty && cleanValue != null && !cleanValue.equals(values[i])) {
					dirty = true;
				}
				newValues[i] = cleanValue;
			}
			if (dirty) {
				entry.setValue(newValues);
			}
		}
		return result;
	}

	@Override
	public String[] getParameterValues(final String name) {
		checkForValidParameterName(name);
		final String[] values = super.getParameterValues(name);
		if (values == null) {
			return null;
		}
		final int count = values.length;
		final String[] encodedValues = new String[count];
		for (int i = 0; i < count; i++) {
			encodedValues[i] = cleanXSS(name, values[i], true);
		}
		return encodedValues;
	}

	@Override
	public String getQueryString() {
		final String value = super.getQueryString();
		if (value == null) {
			return null;
		}
		return cleanXSS(QUERY_STRING_PARAMETER, value, true);
	}

	@Override
	public StringBuffer getRequestURL() {
		final String requestUrl = super.getRequestURL().toString();
		// The whole URL string is tested, so a blacklisted substring anywhere in the scheme, host
		// or path throws, not only in a parameter name.
		checkForValidParameterName(requestUrl);
		final String safeUrl = cleanXSS(REQUEST_URL_PARAMETER, requestUrl, false);
		return new StringBuffer(safeUrl);
	}
}

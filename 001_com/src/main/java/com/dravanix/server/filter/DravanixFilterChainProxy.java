/*
 * Acts as one servlet filter that owns an ordered list of inner filters and, for each request,
 * chains only those whose URL patterns fit the request path. init registers each filter together
 * with its include patterns, and for some filters exclude patterns, keyed by filter name. It then
 * rewrites patterns ending in "**" and initializes every inner filter, so init must run before
 * doFilter. doFilter keeps the list order, drops filters that have no include pattern or that
 * match an exclude pattern, and passes the rest with the outer chain to createFilterChain. destroy
 * walks the same list.
 */
package com.dravanix.server.filter;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipIdsAsRequestAttributeFilter;
import com.dravanix.security.config.DefaultSecurityConfiguration;
import com.dravanix.server.filter.session.AuthHeaderSessionFilter;
import com.dravanix.server.filter.xss.XssFilter;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.util.xss.XssProtector;
import com.dravanix.webui.filter.ConfigResourceLoaderFilter;
import com.dravanix.webui.filter.DravanixServletFilter;
import com.dravanix.webui.filter.RedirectFilter;
import com.dravanix.webui.filter.SessionTimedOutFilter;
import com.dravanix.webui.filter.ShareRedirectFilter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.web.filter.CharacterEncodingFilter;

/**
 * Filter which decides which of the wrapped filters are applied to a request.
 *
 */
@Log4j2
public class DravanixFilterChainProxy extends DravanixServletFilter {
	private String defaultEncoding;
	private IConfigManager configManager;
	private IShareManager shareManager;
	private XssProtector xssProtector;
	private boolean pipEnabled;
	
	// The list of filters
	@Setter(AccessLevel.PROTECTED)
	private List<DravanixServletFilter> filters = new ArrayList<>();
	@Setter(AccessLevel.PROTECTED)
	// The list of including filter mappings
	private Map<String, Set<String>> includingFilterMappings = new HashMap<>();
	@Setter(AccessLevel.PROTECTED)
	// The list of excluding filter mappings
	private Map<String, Set<String>> excludingFilterMappings = new HashMap<>();

	protected DravanixFilterChainProxy() {
		super("");
	}

	/**
	 * Constructor.
	 *
	 * @param name           the filter name
	 * @param defaultEncoding the default encoding
	 * @param configManager  the {@link IConfigManager}
	 * @param shareManager   the {@link IShareManager}
	 * @param xssProtector   the {@link XssProtector}
	 * @param pipEnabled     the flag indicating if PIP is enabled in the application
	 */
	public DravanixFilterChainProxy(String name, String defaultEncoding, IConfigManager configManager, IShareManager shareManager, XssProtector xssProtector, boolean pipEnabled) {
		super(name);
		this.defaultEncoding = defaultEncoding;
		this.configManager = configManager;
		this.shareManager = shareManager;
		this.xssProtector = xssProtector;
		this.pipEnabled = pipEnabled;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// The true flag forces the default encoding even when a request declares its own. Adding
		// this filter first lets every later filter read parameters decoded with it.
		SimpleFilterWrapper filterWrapper = new SimpleFilterWrapper("characterEncodingFilter", new CharacterEncodingFilter(defaultEncoding, true));
		includingFilterMappings.put(filterWrapper.getName(), Set.of("/*"));
		filters.add(filterWrapper);

		SessionIdAsRequestAttributeFilter requestIdFilter = new SessionIdAsRequestAttributeFilter("requestIdentifyingAttributesFilter");
		includingFilterMappings.put(requestIdFilter.getName(), Set.of("/*"));
		// The request identifying filter is skipped for the paths that Spring Security ignores.
		excludingFilterMappings.put(requestIdFilter.getName(), DefaultSecurityConfiguration.PATHS_IGNORED_BY_SPRING_SECURITY);
		filters.add(requestIdFilter);

		if (pipEnabled) {
			PipIdsAsRequestAttributeFilter pipIdsFilter = new PipIdsAsRequestAttributeFilter("pipIdsAsRequestAttributeFilter");
			includingFilterMappings.put(pipIdsFilter.getName(), Set.of("/*"));
			filters.add(pipIdsFilter);
		}
		
		AuthHeaderSessionFilter authHeaderSessionFilter = new AuthHeaderSessionFilter("authHeaderSessionFilter");
		// This is an exact pattern: it matches "/api/2/auth" only, not paths below it.
		includingFilterMappings.put(authHeaderSessionFilter.getName(), Set.of("/api/2/auth"));
		filters.add(authHeaderSessionFilter);

		// The third argument lists request field names as one comma-separated string.
		XssFilter xssFilter = new XssFilter("xssFilter", xssProtector, //
				"subject"//
				+ ",username,address,emailAddress,recipients,email,message"//
				+ ",j_password,currentPassword,newPassword,newPasswordRetyped,password,passwordRegex,jdbcPassword" //
				+ ",templateContent" //
				+ ",filenames[]" //
				+ ",certificate,privateKey" //
				+ ",disclaimerText" //
				+ ",values[dravanix.ldap.manager.password]" //
				+ ",values[dravanix.ldap.01.manager.password]" //
				+ ",values[dravanix.ldap.02.manager.password]" //
				+ ",values[dravanix.email.smtp.password]" //
				+ ",values[dravanix.password.policy.regex]" //
				+ ",values[dravanix.secupass.policy.regex]", //
				"\",',<![CDATA[<]]>,<![CDATA[>]]>,");
		includingFilterMappings.put(xssFilter.getName(), Set.of("/*"));
		filters.add(xssFilter);

		ConfigResourceLoaderFilter logoFilter = new ConfigResourceLoaderFilter("logoFilter", "dravanix.layout.logos.companyLogo", configManager);
		includingFilterMappings.put(logoFilter.getName(), Set.of("/webui/static/logo.png"));
		filters.add(logoFilter);

		ConfigResourceLoaderFilter favIconFilter = new ConfigResourceLoaderFilter("faviconFilter", "dravanix.layout.logos.favLogo", configManager);
		includingFilterMappings.put(favIconFilter.getName(), Set.of("/favicon.ico", "/webui/static/favicon.ico"));
		filters.add(favIconFilter);
		
		ConfigResourceLoaderFilter submitBoxBackgroundFilter = new ConfigResourceLoaderFilter("submitBoxBackgroundFilter", "dravanix.layout.submitbox.background", configManager);
		includingFilterMappings.put(submitBoxBackgroundFilter.getName(), Set.of("/webui/static/submitboxBackground.png"));
		filters.add(submitBoxBackgroundFilter);

		ConfigResourceLoaderFilter resourceConfigFilter = new ConfigResourceLoaderFilter("configContentFilter", "", configManager);
		includingFilterMappings.put(resourceConfigFilter.getName(), Set.of("/webui/admin/resource/config"));
		filters.add(resourceConfigFilter);

		ShareRedirectFilter shareRedirectFilter = new ShareRedirectFilter("shareRedirectFilter", shareManager);
		includingFilterMappings.put(shareRedirectFilter.getName(), Set.of("/share/*"));
		filters.add(shareRedirectFilter);

		SessionTimedOutFilter sessionTimedOutFilter = new SessionTimedOutFilter("sessionTimedOutFilter");
		// "*.html" is an extension pattern that matches any path whose last segment ends in
		// ".html".
		includingFilterMappings.put(sessionTimedOutFilter.getName(), Set.of("*.html"));
		excludingFilterMappings.put(sessionTimedOutFilter.getName(), Set.of("/secumails/download*", "/deliveryshare/shareRedirect.html"));
		filters.add(sessionTimedOutFilter);

		RedirectFilter forwardFilter = new RedirectFilter("redirectFilter");
		forwardFilter.setRedirectMap(Map.of( //
				"", "/secumails/inbox", //
				"/webui/login.html", "/login", //
				"/download/*", "/secumails/download?deliveryUuid={1}" //
		));
		includingFilterMappings.put(forwardFilter.getName(), Set.of("/", "/webui/login.html", "/download/*", "/webdownload/*"));
		filters.add(forwardFilter);

		// Post process the filter mappings
		includingFilterMappings.keySet().forEach(key -> includingFilterMappings.computeIfPresent(key, (k, v) -> {
			return v.stream().map(this::replaceTrailingDoubleStarWildcard).collect(Collectors.toSet());
		}));

		excludingFilterMappings.keySet().forEach(key -> excludingFilterMappings.computeIfPresent(key, (k, v) -> {
			return v.stream().map(this::replaceTrailingDoubleStarWildcard).collect(Collectors.toSet());
		}));

		for (DravanixServletFilter filter : filters) {
			// Inner filters are initialized after their mappings are final, and an exception from
			// one stops the rest from being initialized.
			filter.init(filterConfig);
		}
	}
	
	private String replaceTrailingDoubleStarWildcard(String pattern) {
		if (pattern.endsWith("**")) {
			return pattern.substring(0, pattern.length() - 1);
		}
		return pattern;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// Request path relative to the context path
		String requestPath = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
		List<Filter> filtersForUrl = new ArrayList<>();
		filters.stream().filter(f -> {
			Set<String> includingMapping = includingFilterMappings.get(f.getName());
			// A filter without include patterns never runs, only logs a warning on each request.
			if (includingMapping == null || includingMapping.isEmpty()) {
				log.warn("No filter mapping registered for filter '{}'!", f.getName());
				return false;
			}
			// A null or empty exclude set excludes nothing, and an exclusion wins over any
			// inclusion.
			return !isMappingExcluded(excludingFilterMappings.get(f.getName()), requestPath) && isMappingIncluded(includingMapping, requestPath);
		}).forEachOrdered(filtersForUrl::add);
		
		FilterChain virtualFilterChain = createFilterChain(filtersForUrl, chain);
		virtualFilterChain.doFilter(request, response);
	}

	private boolean isMappingExcluded(final Set<String> excludingFilterMapping, String requestPath) {
		if (excludingFilterMapping != null && !excludingFilterMapping.isEmpty()) {
			return excludingFilterMapping.stream().anyMatch(expr -> matchFiltersURL(expr, requestPath));
		}
		return false;
	}

	private boolean isMappingIncluded(final Set<String> includingFilterMapping, String requestPath) {
		if (includingFilterMapping != null && !includingFilterMapping.isEmpty()) {
			return includingFilterMapping.stream().anyMatch(expr -> matchFiltersURL(expr, requestPath));
		}
		return false;
	}

	/**
	 * Package-private so the chain construction can be replaced, for example in a subclass within
	 * the package.
	 */
	FilterChain createFilterChain(List<Filter> filters, FilterChain chain) {
		return new SimpleFilterChain(filters, chain);
	}

	@Override
	public void destroy() {
		// Inner filters are destroyed in the same order they were registered.
		filters.stream().forEachOrdered(Filter::destroy);
	}

	/*
	 * Matches a request path against a servlet style URL pattern: exact paths, path prefixes ending in "/*" and
	 * extensions starting with "*.".
	 */
	private static boolean matchFiltersURL(String filtersURL, String requestURI) {
		if (filtersURL == null) {
			return false;
		}
		// Exact equality is tested first, so every pattern matches its own literal text.
		if (filtersURL.equals(requestURI)) {
			return true;
		}
		// "/*" matches every path
		if (filtersURL.equals("/*")) {
			return true;
		}

		if (filtersURL.endsWith("/*")) {
			if (filtersURL.regionMatches(0, requestURI, 0, filtersURL.length() - 2)) {
				if (requestURI.length() == (filtersURL.length() - 2)) {
					return true;
				} else {
					return ('/' == requestURI.charAt(filtersURL.length() - 2));
				}
			}
			return false;
		}

		if (filtersURL.startsWith("*.")) {
			int slashIndex = requestURI.lastIndexOf('/');
			int dotIndex = requestURI.lastIndexOf('.');
			// For "*.html" (6 characters) and "/a/b.html", the last dot is at 4, after the last
			// slash at 2, and 9 - 4 = 5 equals 6 - 1. The extension "html" is then compared. Dots
			// in directory names, a trailing dot or a path without a slash fail.
			if ((slashIndex >= 0) && (dotIndex > slashIndex) && (dotIndex != requestURI.length() - 1)
					&& ((requestURI.length() - dotIndex) == (filtersURL.length() - 1))) {
				return (filtersURL.regionMatches(2, requestURI, dotIndex + 1, filtersURL.length() - 2));
			}
		}

		// Any other pattern, including ones that merely end in "*", can match only by exact
		// equality above.
		return false;
	}
}

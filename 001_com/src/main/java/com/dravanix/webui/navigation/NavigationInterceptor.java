/*
 * Adds navigation data to each request after its handler has run: a navigation instance for the
 * requested path under navi, and a map from entry key to absolute link under link. The loader and
 * config manager are set through Lombok setters and must be present before requests arrive. The
 * link map is built once and shared by later requests.
 */
package com.dravanix.webui.navigation;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.util.RequestUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;
import java.util.stream.Collectors;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

@Log4j2
@Setter
public class NavigationInterceptor implements HandlerInterceptor {

	public static final String NAVIGATION_INSTANCE_ATTRIBUTE_NAME = "navi";
	private static final String NAVIGATION_MAP_NAME = "link";

	private NavigationLoader navigationLoader;
	private IConfigManager configManager;
	// Cached navigation map
	private Map<String, String> navigationMap;

	/**
	 * Spring calls this after the handler completes normally and before the view renders, so both
	 * attributes are available to the view.
	 */
	@Override
	public void postHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler, final ModelAndView modelAndView) {
		injectNavigationInstance(request);
		injectNavigationMap(request);
	}

	private void injectNavigationInstance(final HttpServletRequest request) {
		String requestUri = RequestUtil.getResourcePath(request);
		request.setAttribute(NAVIGATION_INSTANCE_ATTRIBUTE_NAME, navigationLoader.createNavigationInstance(requestUri));
	}

	private void injectNavigationMap(final HttpServletRequest req) {
		// Built from the first request's base URL and entries, then reused unchanged for later
		// requests.
		if (navigationMap == null) {
			navigationMap = createAbsoluteNavigationLinks(getBaseUrl(req), navigationLoader.getNavigationConfiguration().getNavigationEntries());
		}

		req.setAttribute(NAVIGATION_MAP_NAME, navigationMap);
	}

	private String getBaseUrl(final HttpServletRequest request) {
		String baseUrl = configManager.findValueString("dravanix.base.url");

		// A missing or empty configured base URL falls back to one derived from the request.
		if (StringUtils.isEmpty(baseUrl)) {
			baseUrl = RequestUtil.getBaseUrl(request);
		}
		return baseUrl;
	}

	private Map<String, String> createAbsoluteNavigationLinks(final String baseUrl, final Map<String, NavigationEntry> navigationEntries) {

		// Each value is the base URL followed by the entry's uri: base X and uri /inbox give
		// X/inbox.
		return navigationEntries.entrySet().stream().collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, e -> baseUrl + e.getValue().getUri()));
	}
}

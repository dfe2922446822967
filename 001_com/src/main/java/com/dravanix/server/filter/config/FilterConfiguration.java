/*
 * Registers the servlet filters and two supporting beans for the web server. Two reverse-proxy
 * filters share one enabled switch and the highest order: one rewrites requests from forwarded
 * headers, the other takes the client address from trusted proxies. When enabled, both act before
 * the main chain proxy, which covers every path at a slightly later order and receives the
 * encoding, config, share, XSS and product-improvement settings. A multipart resolver built on the
 * upload service and a non-lazy context provider complete the setup.
 */
package com.dravanix.server.filter.config;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dataroom.domain.filecontent.application.FileContentMultipartUploadService;
import com.dravanix.server.authentication.ApplicationContextProvider;
import com.dravanix.server.filter.DravanixFilterChainProxy;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.multipart.resolver.WebServletMultipartResolver;
import com.dravanix.server.util.xss.XssProtector;

import jakarta.servlet.DispatcherType;

import org.apache.catalina.filters.RemoteIpFilter;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.Ordered;
import org.springframework.web.filter.ForwardedHeaderFilter;
import org.springframework.web.multipart.MultipartResolver;

@Configuration
public class FilterConfiguration {

	/**
	 * Ordered.HIGHEST_PRECEDENCE is Integer.MIN_VALUE, so this is MIN_VALUE + 52; a larger order
	 * value runs later, placing the chain proxy after the two proxy filters registered at
	 * MIN_VALUE.
	 */
	private static final int DRAVANIX_FILTER_PROXY_ORDER = Ordered.HIGHEST_PRECEDENCE + 52;

	@Bean
	FilterRegistrationBean<DravanixFilterChainProxy> dravanixFilterProxy(
			@Value("${dravanix.encoding.default}") final String defaultEncoding,
			@Qualifier("configManager") final IConfigManager configManager,
			@Qualifier("shareManager") final IShareManager shareManager,
			final XssProtector xssProtector,
			@Value("${dravanix.productImprovementProgram.enabled}") final boolean pipEnabled) {
		final FilterRegistrationBean<DravanixFilterChainProxy> registration = new FilterRegistrationBean<>();
		registration.setName("dravanixFilterChainProxy");
		registration.setFilter(new DravanixFilterChainProxy("dravanixFilterProxy", defaultEncoding,
				configManager, shareManager, xssProtector, pipEnabled));
		registration.addUrlPatterns("/*");
		registration.setOrder(DRAVANIX_FILTER_PROXY_ORDER);
		return registration;
	}

	/**
	 * Turning laziness off makes the context build this bean at startup even when lazy
	 * initialization is enabled, so it exists before its first use.
	 */
	@Lazy(value = false)
	@Bean
	public ApplicationContextProvider applicationContextProvider() {
		return new ApplicationContextProvider();
	}

	@Bean
	public MultipartResolver multipartResolver(final FileContentMultipartUploadService fileContentMultipartUploadService) {
		return new WebServletMultipartResolver(fileContentMultipartUploadService);
	}

	@Bean
	public FilterRegistrationBean<ForwardedHeaderFilter> forwardedHeaderFilter(@Value("${dravanix.reverseproxy.enabled}")
    boolean proxyEnabled) {
        ForwardedHeaderFilter forwardedHeaderFilter = new ForwardedHeaderFilter();
        // Relative redirects make redirect responses carry a relative Location header, so no
        // scheme or host has to be derived for them.
        forwardedHeaderFilter.setRelativeRedirects(true);
 
        FilterRegistrationBean<ForwardedHeaderFilter> filterRegistrationBean = new FilterRegistrationBean<>(forwardedHeaderFilter, new ServletRegistrationBean<?>[0]);
        // With the reverse-proxy property false, the registration is still defined but the filter
        // is not applied.
        filterRegistrationBean.setEnabled(proxyEnabled);
        // Unlike the remote-IP filter, this one also runs on forward, async and error dispatches,
        // so those paths see the same rewritten request data.
        filterRegistrationBean.setDispatcherTypes(DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.ASYNC,
                DispatcherType.ERROR);
 
        //register FilterRegistrationBean and set filter order
        filterRegistrationBean.setOrder(Ordered.HIGHEST_PRECEDENCE);
        return filterRegistrationBean;
    }
 
	@Bean
    public FilterRegistrationBean<RemoteIpFilter>remoteIpFilter(@Value("${dravanix.reverseproxy.trusted_proxies}") String trustedProxies, @Value("${dravanix.reverseproxy.enabled}")
    boolean proxyEnabled) {
        RemoteIpFilter remoteIpFilter = new RemoteIpFilter();
        // The property is passed through unchanged; RemoteIpFilter reads it as a regular
        // expression of proxy addresses whose forwarded client address it accepts.
        remoteIpFilter.setTrustedProxies(trustedProxies);        
        
        FilterRegistrationBean<RemoteIpFilter> filterRegistrationBean = new FilterRegistrationBean<>(remoteIpFilter, new ServletRegistrationBean<?>[0]);
        filterRegistrationBean.setEnabled(proxyEnabled);
        filterRegistrationBean.addUrlPatterns("/*");
        // Only the initial dispatch is handled here; forwards and error dispatches keep whatever
        // address the request already carries.
        filterRegistrationBean.setDispatcherTypes(DispatcherType.REQUEST);
 
        //register FilterRegistrationBean and set filter order
        filterRegistrationBean.setOrder(Ordered.HIGHEST_PRECEDENCE);

        return filterRegistrationBean;
    }	
	
}

/*
 * Sets up Spring MVC for the web UI: CORS rules, handler mappings that match on the full request
 * path, static and single-page resource handlers, an ordered chain of request interceptors, view
 * resolvers, locale resolution and async request handling. Collaborators arrive through the
 * @Autowired setters and @Value fields and are kept in fields. The framework callbacks
 * (addCorsMappings, addResourceHandlers, addInterceptors) and the interceptor factory methods read
 * those fields later, so injection must be complete before the callbacks run. Incoming paths are
 * tried against handler mappings by their order: the bean-name mapping at 1, every resource
 * handler at 2, and the custom URL mapping with its default controller at 3.
 */
package com.dravanix.webui.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dravanix.admin.domain.dataroom.interceptor.DataroomRequestInterceptor;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.config.resolver.ReleaseFlags;
import com.dravanix.config.type.UserGroupConfigType;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipConfigurationPropertiesService;
import com.dravanix.resolver.IResourceReference;
import com.dravanix.resolver.IResourceResolver;
import com.dravanix.resolver.PathResourceReference;
import com.dravanix.security.config.CorsConfig;
import com.dravanix.security.config.DefaultSecurityConfiguration;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.intercept.BypassForceNewPasswordInterceptorInterceptor;
import com.dravanix.server.intercept.ForceNewPasswordInterceptor;
import com.dravanix.server.intercept.PipConfigurationInterceptor;
import com.dravanix.server.intercept.TfaLoginCheckingInterceptor;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.process.ProcessManagerImpl;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.persistence.ticket.IProcessTicketRepository;
import com.dravanix.server.spring.converter.CustomMappingJacksonHttpMessageConverter;
import com.dravanix.server.spring.web.PatchworkXmlBasedViewResolver;
import com.dravanix.server.spring.web.handler.CustomHandlerExceptionResolver;
import com.dravanix.server.spring.web.handler.CustomSimpleUrlHandlerMapping;
import com.dravanix.server.webui.interceptor.CustomSessionLocaleResolver;
import com.dravanix.service.IAccountService;
import com.dravanix.service.ISecurityService;
import com.dravanix.state.domain.license.infrastructure.LicenseInfoInterceptor;
import com.dravanix.state.domain.license.infrastructure.MaxLicensedSecuRoomsUsersExceededHandler;
import com.dravanix.trust_networks.domain.authentication.infrastructure.validation.TrustNetworksApiSecurityConfiguration;
import com.dravanix.util.Stages;
import com.dravanix.webui.IPathResolver;
import com.dravanix.webui.controller.wizard.BaseWizardPageController;
import com.dravanix.webui.controller.wizard.WizardPageWrapper;
import com.dravanix.webui.i18n.I18nLanguageResolver;
import com.dravanix.webui.navigation.NavigationBadgeResolver;
import com.dravanix.webui.navigation.NavigationInterceptor;
import com.dravanix.webui.navigation.NavigationLoader;
import com.dravanix.webui.navigation.SAXNavigationLoader;
import com.dravanix.webui.patchwork.Dom4jPatchworkConfigurationLoader;
import com.dravanix.webui.patchwork.Navigation2PatchworkView;
import com.dravanix.webui.patchwork.ThemePathResolver;
import com.dravanix.webui.validation.MultipleGroupSelectionValidator;
import com.dravanix.webui.validation.UserValidationHelper;
import com.netflix.graphql.dgs.webmvc.autoconfigure.DgsWebMvcConfigurationProperties;

import graphql.kickstart.autoconfigure.editor.altair.AltairProperties;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dom4j.Element;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.AsyncTaskExecutor;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.http.CacheControl;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.orm.hibernate5.support.OpenSessionInViewInterceptor;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.filter.ShallowEtagHeaderFilter;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.config.annotation.AsyncSupportConfigurer;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.handler.BeanNameUrlHandlerMapping;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.mvc.AbstractUrlViewController;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.servlet.resource.ResourceUrlProvider;
import org.springframework.web.servlet.view.ContentNegotiatingViewResolver;
import org.springframework.web.servlet.view.DefaultRequestToViewNameTranslator;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;
import org.springframework.web.util.UrlPathHelper;

@Configuration
public class WebUiConfiguration extends WebMvcConfigurationSupport {


	/**
	 * Ant-style patterns for static content. addInterceptors excludes them from every interceptor,
	 * so static requests skip navigation, two-factor and password checks. Set.of builds an
	 * immutable set and throws IllegalArgumentException at class load if a pattern is listed
	 * twice.
	 */
	public static final Set<String> STATIC_RESOURCES = Set.of(
			"/apple-app-site-association",
			"/favicon.ico",
			"/kaptcha.jpg",
			"/robots.txt",
			"/webjars/**",
			"/webui/static/**",
			"/.well-known/security.txt");

	/**
	 * HTTP method names for the CORS allowedMethods lists. OPTIONS is included so browser
	 * preflight requests on those mappings are accepted.
	 */
	private static final String METHOD_OPTIONS = "OPTIONS";
	private static final String METHOD_POST = "POST";
	private static final String METHOD_GET = "GET";

	/**
	 * Collaborators filled by the setters further down. They stay null until injection has run,
	 * and the configuration callbacks and interceptor factory methods depend on them.
	 */
	private ILicenseManager licenseManager;
	private NavigationLoader navigationLoader;
	private IConfigManager configManager;
	private ISecurityManager securityManager;
	private IUserManager userManager;
	private IProcessTicketRepository processTicketRepository;
	private HandlerInterceptor localeChangeInterceptor;
	private SessionFactory sessionFactory;
	private DTOAssembler dtoAssembler;
	private AsyncTaskExecutor taskExecutor;
	private ReleaseFlags releaseFlags;
	private MaxLicensedSecuRoomsUsersExceededHandler maxLicensedSecuRoomsUsersExceededHandler;
	private PipConfigurationPropertiesService pipConfigurationPropertiesService;
	private DgsWebMvcConfigurationProperties graphQlConfigProps;
	private AltairProperties altairConfigProps;

	/**
	 * No default, so startup fails when dravanix.secuforms.allow.origin or
	 * dravanix.freetrial.allow.origin is missing.
	 */
	@Value("${dravanix.secuforms.allow.origin}")
	private String[] dravanixSecuformsAllowOrigin;

	/**
	 * A comma-separated value gives one origin per element. The empty default gives an empty
	 * array, so no development origins are added.
	 */
	@Value("${dravanix.dev.allow.origin:}")
	private String[] dravanixDevAllowedOrigins;

	/**
	 * Only when this is true are the OWA paths turned into origins and added to the shared CORS
	 * origin list.
	 */
	@Value("${dravanix.owa.origin.enabled:false}")
	private boolean dravanixOwaOriginEnabled;

	/**
	 * Each entry is mapped to an origin through CorsConfig.DOMAIN_EXTRACTOR in addCorsMappings,
	 * and only while the OWA flag is set.
	 */
	@Value("${dravanix.owa.allow.path:}")
	private String[] dravanixOwaAllowedPaths;

	/**
	 * Applies only to the two freetrial mappings. The shared origin list used by the other
	 * mappings leaves it out.
	 */
	@Value("${dravanix.freetrial.allow.origin}")
	private String[] dravanixFreetrialAllowOrigin;

	/**
	 * Has no default, so a missing property stops startup. configureAsyncSupport uses it as the
	 * default timeout for async requests.
	 */
	@Value("${dravanix.async.request.timeout.in.milliseconds}")
	private long asyncRequestTimeoutInMilliseconds;
	/**
	 * Has no default. It is passed to the config publisher interceptor as its version hash salt.
	 */
	@Value("${dravanix.installation.id}")
	private String installationId;

	/**
	 * Shared by the bypass and force-new-password interceptors, which read it from this field
	 * rather than taking it as a parameter.
	 */
	private ProcessManagerImpl processManager;

	/**
	 * Binds the current request to the thread through RequestContextHolder, so code running
	 * outside DispatcherServlet handling can still reach request attributes.
	 */
	@Bean
	public RequestContextListener requestContextListener() {
		return new RequestContextListener();
	}

	/**
	 * When a handler returns no view name, this derives one from the request URI.
	 */
	@Bean
	public DefaultRequestToViewNameTranslator defaultRequestToViewNameTranslator() {
		return new DefaultRequestToViewNameTranslator();
	}

	/**
	 * Builds one shared origin list: the secuforms origins followed by the dev origins, plus the
	 * OWA-derived origins when enabled. Example: secuforms [a], dev empty, OWA enabled with paths
	 * [p] gives [a, DOMAIN_EXTRACTOR(p)].
	 */
	@Override
	public void addCorsMappings(final CorsRegistry registry) {
		String[] allowedOrigins = Stream
				.concat(Arrays.stream(dravanixSecuformsAllowOrigin), Arrays.stream(dravanixDevAllowedOrigins)).toArray(String[]::new);
		if (dravanixOwaOriginEnabled) {
			allowedOrigins = Stream.concat(Arrays.stream(allowedOrigins), Arrays.stream(dravanixOwaAllowedPaths).map(CorsConfig.DOMAIN_EXTRACTOR))
				.toArray(String[]::new);
		}

		registry.addMapping("/api/2/freetrial")
				.allowedOrigins(dravanixFreetrialAllowOrigin)
				.allowedMethods(METHOD_GET, METHOD_POST, METHOD_OPTIONS);

		registry.addMapping("/api/2/freetrial/**")
				.allowedOrigins(dravanixFreetrialAllowOrigin)
				.allowedMethods(METHOD_GET, METHOD_POST, METHOD_OPTIONS);

		// allowCredentials(true) forbids "*" among the allowed origins; Spring rejects that
		// combination when it handles the request. Configured origins therefore have to be
		// explicit. Exposing anticsrfattr lets browser scripts read that response header
		// cross-origin.
		registry.addMapping("/api/2/**")
				.allowedMethods("*")
				.allowedHeaders("*")
				.allowCredentials(true)
				.exposedHeaders("anticsrfattr")
				.allowedOrigins(allowedOrigins);

		// Fonts are fetched cross-origin from the same origins as the API, but only GET and
		// OPTIONS are allowed.
		registry.addMapping("/webjars/fonts/**")
				.allowedOrigins(allowedOrigins)
				.allowedMethods(METHOD_GET, METHOD_OPTIONS);
		registry.addMapping(graphQlConfigProps.getPath() + "/**")
				.allowedMethods(METHOD_GET, METHOD_POST, METHOD_OPTIONS)
				.allowedHeaders("*")
				.allowCredentials(true)
				.exposedHeaders("anticsrfattr")
				.allowedOrigins(allowedOrigins);

	}

	/**
	 * Makes annotated controllers match against the full path within the context rather than the
	 * path within the servlet mapping. This keeps them consistent with the other mappings here
	 * that set the same flag.
	 */
	@Bean
	@Override
	public RequestMappingHandlerMapping requestMappingHandlerMapping(ContentNegotiationManager contentNegotiationManager,
			FormattingConversionService conversionService, ResourceUrlProvider resourceUrlProvider) {
		RequestMappingHandlerMapping requestMappingHandlerMapping = super.requestMappingHandlerMapping(contentNegotiationManager,
				conversionService, resourceUrlProvider);
		requestMappingHandlerMapping.setAlwaysUseFullPath(true);
		return requestMappingHandlerMapping;
	}

	/**
	 * Order 1 puts bean-name URL handlers ahead of the resource handlers (order 2) and the custom
	 * simple URL mapping (order 3).
	 */
	@Bean
	@Override
	public BeanNameUrlHandlerMapping beanNameHandlerMapping(FormattingConversionService conversionService,
			ResourceUrlProvider resourceUrlProvider) {
		BeanNameUrlHandlerMapping beanNameHandlerMapping = super.beanNameHandlerMapping(conversionService, resourceUrlProvider);
		beanNameHandlerMapping.setOrder(1);
		beanNameHandlerMapping.setAlwaysUseFullPath(true);
		return beanNameHandlerMapping;
	}

	/**
	 * The shared UrlPathHelper also uses full paths, so path lookups elsewhere in MVC see the same
	 * path the mappings match on.
	 */
	@Bean
	@Override
	public UrlPathHelper mvcUrlPathHelper() {
		UrlPathHelper mvcUrlPathHelper = super.mvcUrlPathHelper();
		mvcUrlPathHelper.setAlwaysUseFullPath(true);
		return mvcUrlPathHelper;
	}


	/**
	 * Handlers with a resourceChain resolver but no locations serve whatever their resolver
	 * produces, not files. resourceChain(true) caches resolved resources.
	 */
	@Override
	public void addResourceHandlers(final ResourceHandlerRegistry registry) {

		// The resolver alone produces this resource; no classpath location is searched.
		registry.addResourceHandler("/apple-app-site-association").resourceChain(true).addResolver(new AppleAppSiteAssociationResourceResolver());
		// These files are cached for eight hours. After that the client must revalidate, and
		// proxies must not transform the content.
		registry.addResourceHandler(
				"/robots.txt",
				"/webui/static/resources/**",
				"/.well-known/security.txt")
				.addResourceLocations("classpath:/META-INF/resources/")
				.setCacheControl(CacheControl.maxAge(8, TimeUnit.HOURS).mustRevalidate().noTransform());

		// Locations are searched in the listed order and the first hit wins. For example,
		// /webjars/app.js is looked up under administration/ first and under the webjars/ root
		// last.
		registry.addResourceHandler("/webjars/**")
				.addResourceLocations("classpath:/META-INF/resources/webjars/administration/",
						"classpath:/META-INF/resources/webjars/secuauth/",
						"classpath:/META-INF/resources/webjars/secumails/",
						"classpath:/META-INF/resources/webjars/securooms/",
						"classpath:/META-INF/resources/webjars/secuforms/",
						"classpath:/META-INF/resources/webjars/");

		// VUE.JS START
		registry.setOrder(2).addResourceHandler("/secuform/**")
				.setCacheControl(CacheControl.noStore().mustRevalidate())
				.resourceChain(true).addResolver(new SecuFormsVueResourceResolver(configManager, licenseManager, pipConfigurationPropertiesService, releaseFlags));

		// setOrder sets the order of the registry's single handler mapping, so every resource
		// handler in this method, including the ones above, is consulted at order 2. noStore keeps
		// browsers from caching the app entry points.
		registry.setOrder(2).addResourceHandler("/securooms", "/securooms/**")
				.setCacheControl(CacheControl.noStore().mustRevalidate())
				.resourceChain(true).addResolver(new SecuRoomsVueResourceResolver(configManager, licenseManager, pipConfigurationPropertiesService, releaseFlags));
		registry.setOrder(2).addResourceHandler("/submit/**")
				.setCacheControl(CacheControl.noStore().mustRevalidate())
				.resourceChain(true).addResolver(new SubmitBoxVueResourceResolver(configManager, licenseManager, pipConfigurationPropertiesService, releaseFlags));
		registry.setOrder(2).addResourceHandler("/administration", "/administration/", "/administration/**")
				.setCacheControl(CacheControl.noStore().mustRevalidate())
				.resourceChain(true).addResolver(new AdministrationVueResourceResolver(configManager, licenseManager, pipConfigurationPropertiesService, releaseFlags));
		registry.setOrder(2).addResourceHandler("/secumails", "/secumails/", "/secumails/**")
				.setCacheControl(CacheControl.noStore().mustRevalidate())
				.resourceChain(true).addResolver(new SecuMailsVueResourceResolver(configManager, licenseManager, pipConfigurationPropertiesService, releaseFlags));
		registry.setOrder(2).addResourceHandler("/secumails/inbox", "/secumails/inbox/", "/secumails/inbox/**")
				.setCacheControl(CacheControl.noStore().mustRevalidate())
				.resourceChain(true).addResolver(new SecuMailsVueResourceResolver(configManager, licenseManager, pipConfigurationPropertiesService, releaseFlags));
		// Authentication pages served by the SecuAuth app. The same paths appear in
		// routesHandledByVUE and in the two-factor exclusions, so a new page here usually needs
		// adding there too.
		registry.setOrder(2).addResourceHandler(
				"/login",
				"/delivery-signup",
				"/dataroom-signup",
				"/request-reset-password",
				"/reset-password",
				"/set-secupass",
				"/set-secupass-success",
				"/create-secupass",
				"/create-secupass-success",
				"/change-secupass",
				"/change-secupass-success",
				"/release-deliveries")
				.setCacheControl(CacheControl.noStore().mustRevalidate())
				.resourceChain(true).addResolver(new SecuAuthVueResourceResolver(configManager, licenseManager, pipConfigurationPropertiesService, releaseFlags));
		// VUE.JS END

		registry.addResourceHandler(altairConfigProps.getBasePath() + "/vendor/altair/**")
				.addResourceLocations("classpath:/static/vendor/altair/");
	}

	/**
	 * Order 3 makes this the last mapping consulted. Any path no earlier mapping claimed falls
	 * through to urlViewController as the default controller.
	 */
	@Bean
	public SimpleUrlHandlerMapping customSimpleUrlHandlerMapping(final AbstractUrlViewController urlViewController,
																 final FormattingConversionService formattingConversionService, final ResourceUrlProvider resourceUrlProvider) {
		CustomSimpleUrlHandlerMapping customSimpleUrlHandlerMapping = new CustomSimpleUrlHandlerMapping();
		customSimpleUrlHandlerMapping.setOrder(3);
		// String path matching, so that its lookupHandler(String, request) with the fallbacks is the one called
		customSimpleUrlHandlerMapping.setPatternParser(null);
		customSimpleUrlHandlerMapping.setDefaultController(urlViewController);
		// getInterceptors builds the interceptor list once through addInterceptors and caches it,
		// so this mapping runs the same interceptor chain as the others.
		customSimpleUrlHandlerMapping.setInterceptors(getInterceptors(formattingConversionService, resourceUrlProvider));

		return customSimpleUrlHandlerMapping;
	}

	/**
	 * Interceptors run preHandle in registration order and afterCompletion in reverse. Most of
	 * them skip the paths in forOpenAPI, while the two-factor and password interceptors use their
	 * own, narrower exclusion lists.
	 */
	@Override
	protected void addInterceptors(final InterceptorRegistry registry) {
		final var all = "/**";
		final var secuforms = "/secuform";
		final var securooms = "/securooms";
		final var secumails = "/secumails";
		final var administration = "/administration";
		final var secuauths = "/secuauth";
		// Should mirror the app routes in addResourceHandlers, so single-page app requests bypass
		// the server-side page interceptors.
		final var routesHandledByVUE = List.of(secuforms + all, securooms, securooms + all, secumails + all, secumails + "/inbox" + all, administration + all,
				secuauths, secuauths + all, "/login", "/delivery-signup", "/dataroom-signup", "/request-reset-password", "/reset-password", "/set-secupass",
				"/set-secupass-success", "/create-secupass", "/create-secupass-success", "/change-secupass",
				"/change-secupass-success", "/release-deliveries");
		final var multipart = List.of("/multipartdownload*", "/multipartupload*");
		final var datarooms = List.of("/datarooms/upload/file" + all, "/datarooms/upload/fileinchunks" + all,
				"/datarooms/downloadfile" + all, "/datarooms/downloadfileinchunks" + all, "/datarooms/downloadfiles" + all);
		final var apis = List.of("/api", "/api/", "/api/1/user" + all, "/api/2" + all, "/services" + all);
		final var graphQlSubscriptionAndAltair = List.of(graphQlConfigProps.getPath() + all, graphQlConfigProps.getSchemaJson().getPath(),
																														 altairConfigProps.getMapping() + all,
																														 altairConfigProps.getBasePath() + "/vendor/altair" + all,
																														 "/subscriptions");
		final var exclude = Stream.concat(
				DefaultSecurityConfiguration.PUBLICLY_AVAILABLE_APIS.stream().filter(api -> !api.startsWith("/api")),
				Stream.concat(
						STATIC_RESOURCES.stream(),
						Stream.of(routesHandledByVUE, multipart, datarooms, apis, graphQlSubscriptionAndAltair).flatMap(Collection::stream)))
				.toList();

		// Only on the "testing" stage are the OpenAPI whitelist paths also exempt. Other stages
		// use the exclusion list unchanged.
		var forOpenAPI = exclude;
		if (Stages.isStage("testing")) {
			forOpenAPI = Stream.concat(exclude.stream(), DefaultSecurityConfiguration.OPENAPI_WHITELIST.stream()).toList();
		}

		registry.addInterceptor(dataroomRequestInterceptor(licenseManager)).addPathPatterns(all).excludePathPatterns(forOpenAPI);
		// Navigation skips more than the common exclusions: the trust-network API paths and the
		// trash bin API are exempt too.
		registry.addInterceptor(navigationInterceptor(navigationLoader, configManager)).addPathPatterns(all).excludePathPatterns(forOpenAPI)
				.excludePathPatterns(TrustNetworksApiSecurityConfiguration.excludePathPatterns())
				.excludePathPatterns("/api/trashbin/v1" + all);
		registry.addInterceptor(localeChangeInterceptor).addPathPatterns(all).excludePathPatterns(forOpenAPI);
		// Uses no forOpenAPI list, so the two-factor check also runs on non-public /api/2 and
		// single-page app routes. These exclusions are exact paths: /login is skipped, but
		// /login/x is still checked.
		registry.addInterceptor(tfaLoginCheckingInterceptor(configManager, securityManager, userManager)).addPathPatterns(all)
				.excludePathPatterns(STATIC_RESOURCES.stream().toList())
				.excludePathPatterns(DefaultSecurityConfiguration.PUBLICLY_AVAILABLE_APIS.stream().toList())
				.excludePathPatterns("/webui/tfaLogin.html")
				.excludePathPatterns("/login")
				.excludePathPatterns(secumails + "/inbox")
				.excludePathPatterns("/delivery-signup")
				.excludePathPatterns("/dataroom-signup")
				.excludePathPatterns("/request-reset-password")
				.excludePathPatterns("/reset-password")
				.excludePathPatterns("/set-secupass")
				.excludePathPatterns("/set-secupass-success")
				.excludePathPatterns("/create-secupass")
				.excludePathPatterns("/create-secupass-success")
				.excludePathPatterns("/change-secupass")
				.excludePathPatterns("/change-secupass-success")
				.excludePathPatterns("/release-deliveries");

		// Applies only to the paths the interceptor class lists itself, and runs before the
		// force-new-password interceptor registered next.
		registry.addInterceptor(bypassForceNewPasswordInterceptorInterceptor()).addPathPatterns(BypassForceNewPasswordInterceptorInterceptor.BYPASS_FORCE_NEW_PASSWORD_RESOURCE_PATHS)
						.excludePathPatterns(STATIC_RESOURCES.stream().toList())
						.excludePathPatterns(DefaultSecurityConfiguration.PUBLICLY_AVAILABLE_APIS.stream().toList());

		registry.addInterceptor(forceNewPasswordInterceptor(securityManager, userManager)).addPathPatterns(all)
				.excludePathPatterns(STATIC_RESOURCES.stream().toList())
				.excludePathPatterns(DefaultSecurityConfiguration.PUBLICLY_AVAILABLE_APIS.stream().toList());

		registry.addInterceptor(configPublisherInterceptor(configManager, securityManager, dtoAssembler, userManager, releaseFlags)).addPathPatterns(all)
				.excludePathPatterns(forOpenAPI);
		// Only the admin pages and the few license-related pages listed here carry license
		// information.
		registry.addInterceptor(licenseInfoInterceptor()).addPathPatterns(List.of("/webui/admin" + all, "/webui/licenseInfo.html", "/webui/templatesDisclaimer.html", "/webui/templatesHint.html"))
				.excludePathPatterns(forOpenAPI);
		registry.addInterceptor(pipConfigurationInterceptor()).addPathPatterns("/webui" + all)
				.excludePathPatterns(STATIC_RESOURCES.stream().toList());

		// Binds a Hibernate session to the request thread for the listed paths. This lets lazy
		// associations load while views render.
		final OpenSessionInViewInterceptor openSessionInViewInterceptor = new OpenSessionInViewInterceptor();
		openSessionInViewInterceptor.setSessionFactory(sessionFactory);
		registry.addWebRequestInterceptor(openSessionInViewInterceptor)
				.addPathPatterns(List.of("/webui" + all, "/download" + all, "/authorized-download" + all, "/upload" + all, "/webdownload",
						"/services" + all, "/share" + all, "/deliveryshare" + all, "/api" + all))
				.excludePathPatterns(forOpenAPI);

	}

	public HandlerInterceptor dataroomRequestInterceptor(final ILicenseManager licenseManager) {
		DataroomRequestInterceptor dataroomrequestinterceptor = new DataroomRequestInterceptor();
		dataroomrequestinterceptor.setLicenseManager(licenseManager);
		dataroomrequestinterceptor.setDataroomResourcePaths(new HashSet<String>(Arrays.asList("/webui/admin/listSecuRooms.html",
				"/webui/admin/editDataroom.html")));
		return dataroomrequestinterceptor;
	}

	public HandlerInterceptor navigationInterceptor(final NavigationLoader navigationLoader, final IConfigManager configManager) {
		final NavigationInterceptor navigationInterceptor = new NavigationInterceptor();
		navigationInterceptor.setConfigManager(configManager);
		navigationInterceptor.setNavigationLoader(navigationLoader);
		return navigationInterceptor;
	}

	public HandlerInterceptor bypassForceNewPasswordInterceptorInterceptor() {
		BypassForceNewPasswordInterceptorInterceptor bypassForceNewPasswordInterceptor = new BypassForceNewPasswordInterceptorInterceptor();
		bypassForceNewPasswordInterceptor.setProcessManager(processManager);
		bypassForceNewPasswordInterceptor.setUserManager(userManager);
		bypassForceNewPasswordInterceptor.setSecurityManager(securityManager);
		return bypassForceNewPasswordInterceptor;
	}

	/**
	 * Beside the path exclusions set in addInterceptors, the interceptor keeps its own set of
	 * ignored paths, including /login and /api/2/config.
	 */
	public HandlerInterceptor forceNewPasswordInterceptor(final ISecurityManager securityManager, final IUserManager userManager) {
		final ForceNewPasswordInterceptor forceNewPasswordInterceptor = new ForceNewPasswordInterceptor();
		forceNewPasswordInterceptor.setSecurityManager(securityManager);
		forceNewPasswordInterceptor.setUserManager(userManager);
		forceNewPasswordInterceptor
				.setIgnoredResourcePaths(Set.of("/webui/tfaLogin.html", "/login", "/reset-password", "/api/2/config"));
		forceNewPasswordInterceptor.setProcessManager(processManager);
		return forceNewPasswordInterceptor;
	}

	@Autowired
	public void setAltairConfigProps(final AltairProperties altairConfigProps) {
		this.altairConfigProps = altairConfigProps;
	}

	/**
	 * The qualifiers choose the named bean where several beans of the interface type exist.
	 */
	@Autowired
	public void setConfigManager(@Qualifier("configManager") final IConfigManager configManager) {
		this.configManager = configManager;
	}

	@Autowired
	public void setDtoAssembler(final DTOAssembler dtoAssembler) {
		this.dtoAssembler = dtoAssembler;
	}

	public void setDravanixDevAllowedOrigins(final String[] dravanixDevAllowedOrigins) {
		this.dravanixDevAllowedOrigins = dravanixDevAllowedOrigins;
	}

	public void setDravanixOwaAllowedPaths(String[] dravanixOwaAllowedPaths) {
		this.dravanixOwaAllowedPaths = dravanixOwaAllowedPaths;
	}

	public void setDravanixOwaOriginEnabled(boolean dravanixOwaOriginEnabled) {
		this.dravanixOwaOriginEnabled = dravanixOwaOriginEnabled;
	}

	@Autowired
	public void setGraphQlConfigProps(final DgsWebMvcConfigurationProperties graphQlConfigProps) {
		this.graphQlConfigProps = graphQlConfigProps;
	}

	public void setInstallationId(final String installationId) {
		this.installationId = installationId;
	}

	@Autowired
	public void setLicenseManager(@Qualifier("licenseManager") final ILicenseManager licenseManager) {
		this.licenseManager = licenseManager;
	}

	@Autowired
	public void setLocaleChangeInterceptor(@Qualifier("localeChangeInterceptor") final HandlerInterceptor localeChangeInterceptor) {
		this.localeChangeInterceptor = localeChangeInterceptor;
	}

	@Autowired
	public void setMaxLicensedSecuRoomsUsersExceededHandler(
			final MaxLicensedSecuRoomsUsersExceededHandler maxLicensedSecuRoomsUsersExceededHandler) {
		this.maxLicensedSecuRoomsUsersExceededHandler = maxLicensedSecuRoomsUsersExceededHandler;
	}

	@Autowired
	public void setNavigationLoader(final NavigationLoader navigationLoader) {
		this.navigationLoader = navigationLoader;
	}

	@Autowired
	public void setPipConfigurationPropertiesService(
			final PipConfigurationPropertiesService pipConfigurationPropertiesService) {
		this.pipConfigurationPropertiesService = pipConfigurationPropertiesService;
	}

	@Autowired
	public void setProcessManager(final ProcessManagerImpl processManager) {
		this.processManager = processManager;
	}

	@Autowired
	public void setReleaseFlags(@Qualifier("releaseFlags") final ReleaseFlags releaseFlags) {
		this.releaseFlags = releaseFlags;
	}

	@Autowired
	public void setSecurityManager(@Qualifier("securityManager") final ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	@Autowired
	public void setSessionFactory(final SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	@Autowired
	public void setTaskExecutor(@Qualifier("taskExecutor") final AsyncTaskExecutor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}

	@Autowired
	public void setUserManager(@Qualifier("userManager") final IUserManager userManager) {
		this.userManager = userManager;
	}

	@Autowired
	public void setProcessTicketRepository(final IProcessTicketRepository processTicketRepository) {
		this.processTicketRepository = processTicketRepository;
	}

	/**
	 * The ignored paths held by the interceptor add to the path exclusions registered in
	 * addInterceptors, for example /api/2/freetrial and its precheck path.
	 */
	public HandlerInterceptor tfaLoginCheckingInterceptor(final IConfigManager configManager, final ISecurityManager securityManager, final IUserManager userManager) {
		final TfaLoginCheckingInterceptor tfaLoginCheckingInterceptor = new TfaLoginCheckingInterceptor();
		tfaLoginCheckingInterceptor.setConfigManager(configManager);
		tfaLoginCheckingInterceptor.setSecurityManager(securityManager);
		tfaLoginCheckingInterceptor.setUserManager(userManager);

		tfaLoginCheckingInterceptor.setIgnoredResourcePaths(Set.of("/webui/process", "/webui/authenticate.html",
				"/secumails/download", "/webui/message.html", "/login", "/api/2/config/profile",
				"/api/2/template/loginhint", "/api/2/freetrial", "/api/2/freetrial/passwordpolicy",
				"/api/2/freetrial/precheck"));

		return tfaLoginCheckingInterceptor;
	}

	public HandlerInterceptor pipConfigurationInterceptor() {
		final PipConfigurationInterceptor pipConfigurationInterceptor = new PipConfigurationInterceptor();
		pipConfigurationInterceptor.setSecurityManager(securityManager);
		pipConfigurationInterceptor.setPipConfigurationPropertiesService(pipConfigurationPropertiesService);
		pipConfigurationInterceptor.setLicenseManager(licenseManager);
		return pipConfigurationInterceptor;
	}

	/**
	 * The license manager and installation id come from fields, while the other collaborators come
	 * from the parameters. Setting the installation id as version hash salt makes that salt differ
	 * per installation.
	 */
	public HandlerInterceptor configPublisherInterceptor(final IConfigManager configManager, final ISecurityManager securityManager,
			final DTOAssembler dtoAssembler, final IUserManager userManager, final ReleaseFlags releaseFlags) {
		final ConfigPublisherInterceptor configPublisherInterceptor = new ConfigPublisherInterceptor();
		configPublisherInterceptor.setUserManager(userManager);
		configPublisherInterceptor.setConfigManager(configManager);
		configPublisherInterceptor.setLicenseManager(licenseManager);
		configPublisherInterceptor.setSecurityManager(securityManager);
		configPublisherInterceptor.setDtoAssembler(dtoAssembler);
		configPublisherInterceptor.setReleaseFlags(releaseFlags);
		configPublisherInterceptor.setVersionHashSalt(installationId);
		return configPublisherInterceptor;
	}

	public HandlerInterceptor licenseInfoInterceptor() {
		return new LicenseInfoInterceptor(maxLicensedSecuRoomsUsersExceededHandler);
	}

	/**
	 * Added after the default resolvers. The composite stops at the first resolver that returns a
	 * view, so this one only sees exceptions the defaults left unresolved.
	 */
	@Override
	protected void extendHandlerExceptionResolvers(final List<HandlerExceptionResolver> exceptionResolvers) {
		exceptionResolvers.add(customHandlerExceptionResolver());
	}

	/**
	 * Because the converter claims both JSON and text/html, error bodies are written as JSON even
	 * when the client accepts only HTML.
	 */
	@Bean
	public CustomHandlerExceptionResolver customHandlerExceptionResolver() {
		final CustomMappingJacksonHttpMessageConverter customMappingJacksonHttpMessageConverter = new CustomMappingJacksonHttpMessageConverter();
		customMappingJacksonHttpMessageConverter
				.setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_JSON, MediaType.TEXT_HTML));
		return new CustomHandlerExceptionResolver(new HttpMessageConverter<?>[] { customMappingJacksonHttpMessageConverter });
	}

	@Bean
	public NavigationLoader navigationLoader(@Qualifier("navigationPathResourceReference") final IResourceReference navigationPathResourceReference,
			final IResourceResolver resourceResolver, final NavigationBadgeResolver navigationBadgeResolver) {
		final SAXNavigationLoader saxNavigationLoader = new SAXNavigationLoader();
		saxNavigationLoader.setNavigationConfigReference(navigationPathResourceReference);
		saxNavigationLoader.setResourceResolver(resourceResolver);
		saxNavigationLoader.setNavigationBadgeResolver(navigationBadgeResolver);
		return saxNavigationLoader;
	}

	/**
	 * The classpath*: pattern targets navigation.xml in every classpath root, as resolved by the
	 * resource resolver.
	 */
	@Bean
	public IResourceReference navigationPathResourceReference() {
		return new PathResourceReference("classpath*:/META-INF/config/navigation.xml");
	}

	@Bean
	public IResourceReference patchworkPathResourceReference() {
		return new PathResourceReference("classpath*:/META-INF/config/patchwork.xml");
	}

	@Bean
	public IPathResolver themePathResolver() {
		final ThemePathResolver themePathResolver = new ThemePathResolver();
		themePathResolver.setTheme("");
		themePathResolver.setThemeHome("./webui");
		return themePathResolver;
	}

	@Bean
	public Dom4jPatchworkConfigurationLoader patchworkConfigurationLoader(
			@Qualifier("patchworkPathResourceReference") final IResourceReference patchworkPathResourceReference, final IResourceResolver resourceResolver,
			final IPathResolver themePathResolver) {
		final Dom4jPatchworkConfigurationLoader patchworkConfigurationLoader = new Dom4jPatchworkConfigurationLoader();
		patchworkConfigurationLoader.setConfigurationResourceReference(patchworkPathResourceReference);
		patchworkConfigurationLoader.setResourceResolver(resourceResolver);
		patchworkConfigurationLoader.setThemePathResolver(themePathResolver);
		return patchworkConfigurationLoader;
	}

	/**
	 * Order 0 puts this resolver before the content-negotiating one. Restricting its view names to
	 * the patchwork layout names makes every other view name fall through to the next resolver.
	 * Layouts are read when the bean is created, so an IOException there stops startup.
	 */
	@Bean
	public PatchworkXmlBasedViewResolver patchworkXmlBasedViewResolver(
			final Dom4jPatchworkConfigurationLoader patchworkConfigurationLoader, final IResourceResolver resourceResolver,
			@Qualifier("patchworkPathResourceReference") final IResourceReference patchworkPathResourceReference) throws IOException {
		final PatchworkXmlBasedViewResolver patchworkXmlBasedViewResolver = new PatchworkXmlBasedViewResolver();
		patchworkXmlBasedViewResolver.setOrder(0);
		patchworkXmlBasedViewResolver.setContentType("text/html;charset=UTF-8");
		patchworkXmlBasedViewResolver.setViewClass(Navigation2PatchworkView.class);
		patchworkXmlBasedViewResolver.setViewNames(
				retrievePatchworkLayoutNames(patchworkConfigurationLoader, resourceResolver, patchworkPathResourceReference).toArray(String[]::new));
		return patchworkXmlBasedViewResolver;
	}

	/**
	 * The loader returns a raw collection of dom4j elements, hence the casts. Each layout
	 * contributes its name attribute, and two layouts both named main yield one entry.
	 */
	@SuppressWarnings("unchecked")
	private Set<String> retrievePatchworkLayoutNames(final Dom4jPatchworkConfigurationLoader patchworkConfigurationLoader,
			final IResourceResolver resourceResolver, final IResourceReference patchworkPathResourceReference) throws IOException {
		return (Set<String>) patchworkConfigurationLoader.loadLayouts(resourceResolver.resolve(patchworkPathResourceReference)).stream()
				.map(d -> ((Element) d).attributeValue("name")).collect(Collectors.toSet());
	}

	/**
	 * The three default views render the model as JSON. The resolver picks the one whose content
	 * type fits the request, so a request accepting only text/html gets JSON labelled text/html.
	 */
	@Bean
	public ContentNegotiatingViewResolver contentNegotiatingViewResolver(
			final ContentNegotiationManager contentNegotiationManager, final ObjectMapper objectMapper) {
		final ContentNegotiatingViewResolver contentNegotiatingViewResolver = new ContentNegotiatingViewResolver();
		contentNegotiatingViewResolver.setOrder(1);
		contentNegotiatingViewResolver.setContentNegotiationManager(contentNegotiationManager);
		final MappingJackson2JsonView defaultView1 = new MappingJackson2JsonView(objectMapper);
		defaultView1.setContentType("text/plain");
		final MappingJackson2JsonView defaultView2 = new MappingJackson2JsonView(objectMapper);
		defaultView2.setContentType("text/html");
		final MappingJackson2JsonView defaultView3 = new MappingJackson2JsonView(objectMapper);
		defaultView3.setContentType("application/json");
		contentNegotiatingViewResolver.setDefaultViews(Arrays.asList(defaultView1, defaultView2, defaultView3));
		return contentNegotiatingViewResolver;
	}

	@Override
	protected void configureContentNegotiation(final ContentNegotiationConfigurer configurer) {
		// A suffix such as .json no longer selects the media type; the Accept header decides.
		configurer.favorPathExtension(false);
	}

	@Bean
	public NavigationBadgeResolver navigationBadgeResolver(final IDeliveryManager deliveryManager) {
		final NavigationBadgeResolver navigationBadgeResolver = new NavigationBadgeResolver();
		navigationBadgeResolver.setDeliveryManager(deliveryManager);
		return navigationBadgeResolver;
	}

	/**
	 * DispatcherServlet finds this bean by its name, localeResolver. Language tags are parsed with
	 * forLanguageTag, which does not throw on ill-formed tags: "de-DE" becomes German (Germany).
	 */
	@Bean
	public LocaleResolver localeResolver(@Qualifier("securityManager") final ISecurityManager securityManager, final @Qualifier("i18nBaseResourceLanguage") String baseResLang,
			final I18nLanguageResolver i18nLanguageResolver) {
		final List<Locale> availableLocales = i18nLanguageResolver.resolveAvailableLanguages().stream().map(Locale::forLanguageTag)
				.toList();
		final CustomSessionLocaleResolver customSessionLocaleResolver = new CustomSessionLocaleResolver(baseResLang, availableLocales);
		customSessionLocaleResolver.setSecurityManager(securityManager);
		return customSessionLocaleResolver;
	}

	@Bean
	public UserValidationHelper userValidationHelper(@Qualifier("accountService") final IAccountService accountService,
			@Qualifier("securityService") final ISecurityService securityService) {
		final UserValidationHelper userValidationHelper = new UserValidationHelper();
		userValidationHelper.setAccountService(accountService);
		userValidationHelper.setSecurityService(securityService);
		return userValidationHelper;
	}

	/**
	 * The wrapper is built from all wizard page controllers, and then each controller receives a
	 * back reference to it, giving a two-way link.
	 */
	@Bean
	public WizardPageWrapper wizardPageWrapper(final List<BaseWizardPageController> wizardPageControllers) {
		final WizardPageWrapper wizardPageWrapper = new WizardPageWrapper(wizardPageControllers);
		wizardPageControllers.forEach(w -> w.setWizardPageWrapper(wizardPageWrapper));
		return wizardPageWrapper;
	}

	/**
	 * Maps each property of UserGroupConfigType to whether its scope is "group", ignoring case.
	 * Scope GROUP gives true; scope user or a null scope gives false. Collectors.toMap throws
	 * IllegalStateException if two definitions share a name.
	 */
	@Bean
	public MultipleGroupSelectionValidator multipleGroupSelectionValidator() {
		final MultipleGroupSelectionValidator multipleGroupSelectionValidator = new MultipleGroupSelectionValidator();
		final Map<String, Boolean> validateProperties = configManager.getConfigDefinition().getPropertyDefinitionsAsMap().values().stream()
				.filter(d -> d.getConfigType() instanceof UserGroupConfigType).collect(Collectors.toMap(IPropertyDefinition::getName,
						d -> "group".equalsIgnoreCase(d.getScope())));
		multipleGroupSelectionValidator.setValidateProperties(validateProperties);
		return multipleGroupSelectionValidator;
	}

	@Bean
	public FilterRegistrationBean<ShallowEtagHeaderFilter> shallowEtagHeaderFilter() {
		FilterRegistrationBean<ShallowEtagHeaderFilter> filterRegistrationBean = new FilterRegistrationBean<>();
		filterRegistrationBean.setFilter(new ShallowEtagHeaderFilter());
		filterRegistrationBean.addUrlPatterns("/webui/static/resources/*");
		return filterRegistrationBean;
	}

	/**
	 * setup the URL mapping for the root resource
	 *
	 * @param registry the registry
	 */
	@Override
	protected void addViewControllers(final ViewControllerRegistry registry) {
		// The view name index goes through the view resolvers: the patchwork resolver if a layout
		// has that name, otherwise the content-negotiating one.
		registry.addViewController("/").setViewName("index");
	}

	@Bean("accessDeniedUrl")
	public String accessDeniedUrl() {
		return "/webui/accessDenied.html";
	}

	/**
	 * Built from the loginPageUrl bean, so it yields /login?errorCode= with an empty value that a
	 * code can be appended to.
	 */
	@Bean("defaultFailureUrl")
	public String defaultFailureUrl(@Qualifier("loginPageUrl") String loginPageUrl) {
		return loginPageUrl + "?errorCode=";
	}

	@Bean("loginPageUrl")
	public String loginPageUrl() {
		return "/login";
	}

	/**
	 * Async handlers run on the injected executor. Requests that set no timeout of their own use
	 * the configured milliseconds.
	 */
	@Override
	protected void configureAsyncSupport(AsyncSupportConfigurer configurer) {
		configurer.setTaskExecutor(taskExecutor);
		configurer.setDefaultTimeout(asyncRequestTimeoutInMilliseconds);
	}

}

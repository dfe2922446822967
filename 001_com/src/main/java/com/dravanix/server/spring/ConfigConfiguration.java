/*
 * Wires the configuration subsystem into Spring. At its center is the config manager, built from
 * the XML definition resource, DAOs, shadow resources, an authority provider and every
 * IConfigListener and IConfigTransformer bean, then started through initialize. The listener beans
 * declared here get the config manager and other managers as @Lazy proxies, resolved on first
 * call, so they can be created while the manager is still collecting them. Around it sit the key
 * sets the manager treats specially, select-list providers, a placeholder configurer that reads
 * through the config manager, the context's conversion service and release flags bound from
 * dravanix.* properties.
 */
package com.dravanix.server.spring;

import com.dravanix.config.authority.IAuthorityProvider;
import com.dravanix.config.dao.IConfigDAO;
import com.dravanix.config.dao.IPropertyProviderDAO;
import com.dravanix.config.listener.HarmonizePropertyConfigListener;
import com.dravanix.config.listener.IConfigListener;
import com.dravanix.config.listener.LicenseAndStateCheckConfigListener;
import com.dravanix.config.listener.LogReconfiguringConfigListener;
import com.dravanix.config.listener.ModuleStateChangeConfigListener;
import com.dravanix.config.listener.ServerEventConfigListener;
import com.dravanix.config.listener.StorageQuotaConfigListener;
import com.dravanix.config.manager.ConfigManagerImpl;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.manager.IModuleConfigManager;
import com.dravanix.config.model.HarmonizePropertyBean;
import com.dravanix.config.reconfigure.BeanReconfigurerConfigListener;
import com.dravanix.config.reconfigure.BeanReconfigurerPostProcessor;
import com.dravanix.config.reconfigure.DefaultBeanReconfigurer;
import com.dravanix.config.resolver.DravanixConfigAwarePropertySourcesPlaceholderConfigurer;
import com.dravanix.config.resolver.ReleaseFlags;
import com.dravanix.config.resource.ConfigTypeFactory;
import com.dravanix.config.resource.IConfigDefinitionResource;
import com.dravanix.config.resource.IShadowResource;
import com.dravanix.config.resource.XMLConfigDefinitionResource;
import com.dravanix.config.transformer.BaseUrlConfigTransformer;
import com.dravanix.config.transformer.IConfigTransformer;
import com.dravanix.config.type.ExistingUserEmailConfigType;
import com.dravanix.config.type.UserGroupConfigType;
import com.dravanix.config.type.UsersWithSecuPassEmailListConfigType;
import com.dravanix.config.type.converter.FileConfigTypeImageConverter;
import com.dravanix.model.IUUIDAware;
import com.dravanix.resolver.IResourceResolver;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.persistence.user.IUserGroupRepository;
import com.dravanix.webui.config.provider.SimpleListItemProvider;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.support.ConversionServiceFactoryBean;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

/**
 * Set.of rejects a repeated element with IllegalArgumentException, so a key entered twice in one
 * of these sets stops class initialization. A key may appear in both sets, as
 * dravanix.resolve.username does. ACCESSIBLE_PROPERTY_VALUES becomes the config manager's insensitive
 * value list.
 */
@Configuration
public class ConfigConfiguration {
	// @Formatter:off
	public static final Set<String> ACCESSIBLE_PROPERTY_VALUES = Set.of(
		"dravanix.version",
		"dravanix.build",
		"dravanix.delivery.cleanup.enabled",
		"dravanix.delivery.cleanup.expiration.max",
		"dravanix.delivery.cleanup.expiration.min",
		"dravanix.delivery.cleanup.expiration.custom.enabled",
		"dravanix.api.levels",
		"config.group.secupass.enabled",
		"config.group.datarooms.enabled",
		"config.group.secuforms.enabled",
		"config.group.secure.mail.enabled",
		"dravanix.delivery.allow.no.files",
		"dravanix.allow.security.level.1",
		"dravanix.allow.security.level.2",
		"dravanix.allow.security.level.3",
		"dravanix.allow.security.level.4",
		"dravanix.recipient.autocompletion.enabled",
		"dravanix.delivery.cleanup.global.enabled",
		"config.group.remoting.enabled",
		"config.group.reporting.enabled",
		"dravanix.submitbox.allow.security.level.2",
		"dravanix.submitbox.allow.security.level.4",
		"dravanix.submitBox.randomizeUrls",
		"dravanix.signUp.default.group.recipient.delivery",
		"dravanix.signUp.email.username.address.check.enabled",
		"dravanix.secupass.policy.regex",
		"dravanix.delivery.body.maxsize",
		"dravanix.base.url",
		"dravanix.resolve.username",
		"dravanix.delivery.show.footer.banner",
		"dravanix.powered.by.dravanix.link",
		"dravanix.notification.poweredByUrl",
		"dravanix.layout.css.color.theme",
		"dravanix.layout.email.link.color",
		"dravanix.userAdmin.restrict.enabled",
		"dravanix.userAdmin.restrict.groups",
		"dravanix.signUp.unknown.user",
		"dravanix.reviewing.provider.clamav.activated",
		"dravanix.reviewing.provider.gdata.activated",
		"dravanix.reviewing.provider.vaas.activated",
		"dravanix.tfa.app.totp.digits",
		"dravanix.tfa.app.totp.algorithm",
		"dravanix.tfa.app.totp.period",
		"dravanix.tfa.app.totp.delay.window",
		"dravanix.reviewing.mimeTypes.allowed",
		"dravanix.securooms.newFileCleanUp.timeout",
		"dravanix.securooms.newFileCleanUp.blocksize"
	);

	/**
	 * Handed to the config manager through setJspRelevantValuesSet. It overlaps
	 * ACCESSIBLE_PROPERTY_VALUES, for example in dravanix.submitBox.randomizeUrls and
	 * dravanix.delivery.allow.no.files, so removing a key from one set leaves it in the other.
	 */
	public static final Set<String> JSP_RELEVANT_VALUES= Set.of(
		"dravanix.signUp.email.username.address.check.enabled",
		"dravanix.anonymousSignUp.enabled",
		"dravanix.signUp.additional.fields.required",
		"dravanix.signUp.additional.fields",
		"dravanix.encoding.default",
		"dravanix.maintenanceInfo.background.color",
		"dravanix.maintenanceInfo.button.color",
		"dravanix.maintenanceInfo.text.color",
		"dravanix.tfa.help.url",
		"dravanix.submitBox.disable.global",
		"dravanix.submitBox.randomizeUrls",
		"dravanix.productImprovementProgram.enabled",
		"dravanix.productImprovementProgram.global.enabled",
		"dravanix.reviewing.provider.clamav.activated",
		"dravanix.resolve.username",
		"dravanix.web.upload.e2e.attachment.size.max",
		"dravanix.secupass.admin.reset.enabled",
		"dravanix.delivery.allow.no.files",
		"dravanix.layout.logos.favLogo",
		"dravanix.layout.webui.title",
		"dravanix.dataroom.api.enabled",
		"dravanix.productHelp.global.enabled",
		"dravanix.productHelp.config.endpoint",
		"dravanix.productHelp.config.workspaceCode",
		"dravanix.account.cleanup.enabled",
		"dravanix.delivery.cleanup.global.enabled",
		"config.group.datarooms.enabled",
		"dravanix.webui.keep.alive.requests.timeout",
		"dravanix.powered.by.dravanix.link",
		"dravanix.support.url",
		"dravanix.sitenotice.url",
		"dravanix.privacy.url",
		"dravanix.layout.logos.companyLogo"
	);
	// @Formatter:on

	public static final Set<String> FOR_CONFIGURATION_DISALLOWED_USER_GROUP_NAMES = Set.of("GROUP_ANONYMOUS",
			"GROUP_ROOT");

	/**
	 * Both harmonize beans target dravanix.force.security.level with an empty third argument. Every
	 * HarmonizePropertyBean in the context reaches harmonizePropertyConfigListener as one list, so
	 * declaring another bean of this type is enough to include it.
	 */
	@Bean
	public HarmonizePropertyBean harmonizePropertyBeanSecuPass() {
		return new HarmonizePropertyBean("config.group.secupass", "dravanix.force.security.level", "");
	}

	@Bean
	public HarmonizePropertyBean harmonizePropertyBeanSecureMail() {
		return new HarmonizePropertyBean("config.group.secure.mail", "dravanix.force.security.level", "");
	}

	/**
	 * With dravanix.home set to /srv/dravanix, this resolves to /srv/dravanix/web-upload.
	 */
	@Bean
	public Path webUploadHome(@Value("${dravanix.home}") String dravanixHome) {
		// The placeholder gives no default after a colon, so dravanix.home must resolve when this
		// bean is created; a relative value gives a relative path.
		return Path.of(dravanixHome, "web-upload");
	}

	@Bean
	public SimpleListItemProvider logLevelFieldProvider() {
		SimpleListItemProvider listItemProvider = new SimpleListItemProvider();
		// Map.of has no defined iteration order, so the order of these items is not set here, and
		// a key listed twice throws IllegalArgumentException.
		listItemProvider.setItems(Map.of("DEBUG", "DEBUG",
				"INFO", "INFO",
				"WARN", "WARN",
				"ERROR", "ERROR",
				"FATAL", "FATAL"));
		return listItemProvider;
	}

	@Bean
	public SimpleListItemProvider fontProvider() {
		SimpleListItemProvider listItemProvider = new SimpleListItemProvider();
		// Each key is a comma-separated CSS font-family list ending in a generic family, and each
		// value is its short name.
		listItemProvider.setItems(Map.of("Arial,Arial,Helvetica,sans-serif", "Arial",
				"Arial Black,Arial Black,Gadget,sans-serif", "Arial Black",
				"Comic Sans MS,Comic Sans MS,cursive", "Comic Sans",
				"Courier New,Courier New,Courier,monospace", "Courier New",
				"Georgia,Georgia,serif", "Georgia",
				"Tahoma,Geneva,sans-serif", "Tahoma",
				"Trebuchet MS,Helvetica,sans-serif", "Trebuchet MS",
				"Verdana,Geneva,sans-serif", "Verdana"));
		return listItemProvider;
	}

	@Bean
	public SimpleListItemProvider tfaCodeGenerationProvider() {
		SimpleListItemProvider listItemProvider = new SimpleListItemProvider();
		listItemProvider.setItems(Map.of("numeric", "numeric",
				"alphanumeric", "alphanumeric"));
		return listItemProvider;
	}

	@Bean
	public SimpleListItemProvider tfaTypeProvider() {
		SimpleListItemProvider listItemProvider = new SimpleListItemProvider();
		// A single entry, so this provider offers only smsViaEmail.
		listItemProvider.setItems(Map.of("smsViaEmail", "smsViaEmail"));
		return listItemProvider;
	}

	@Bean
	public SimpleListItemProvider languageProvider() {
		SimpleListItemProvider listItemProvider = new SimpleListItemProvider();
		// Unlike the other providers, keys and values differ here: upper-case keys map to
		// lower-case codes.
		listItemProvider.setItems(Map.of("DE", "de",
				"EN", "en",
				"FR", "fr"));
		return listItemProvider;
	}

	@Bean
	public SimpleListItemProvider accountCleanupTypeProvider() {
		SimpleListItemProvider listItemProvider = new SimpleListItemProvider();
		listItemProvider.setItems(Map.of("DISABLE", "DISABLE",
				"DELETE", "DELETE"));
		return listItemProvider;
	}

	@Bean
	public SimpleListItemProvider userTimestampFieldProvider() {
		SimpleListItemProvider listItemProvider = new SimpleListItemProvider();
		// Values here have the form of message keys, unlike the literal labels in the providers
		// above.
		listItemProvider.setItems(Map.of("currentLoginDate", "label.config.user.timestamp.lastLogin",
				"lastEnabled", "label.config.user.timestamp.lastEnabled",
				"createdDate", "label.config.user.timestamp.createdDate"));
		return listItemProvider;
	}

	@Bean
	public XMLConfigDefinitionResource xmlConfigDefinitionResource(ConfigTypeFactory configTypeFactory, IResourceResolver resourceResolver) {
		XMLConfigDefinitionResource configDefinitionResource = new XMLConfigDefinitionResource();
		configDefinitionResource.setConfigTypeFactory(configTypeFactory);
		configDefinitionResource.setResourceResolver(resourceResolver);
		// The classpath*: prefix makes Spring collect config-definition.xml from every classpath
		// root and jar, not only the first one found.
		configDefinitionResource.setPath("classpath*:config-definition.xml");

		return configDefinitionResource;
	}

	@Bean
	public DefaultBeanReconfigurer defaultBeanReconfigurer(@Lazy IConfigManager configManager) {
		return new DefaultBeanReconfigurer(configManager);
	}

	@Bean
	public BeanReconfigurerConfigListener beanReconfigurerConfigListener(DefaultBeanReconfigurer defaultBeanReconfigurer) {
		return new BeanReconfigurerConfigListener(defaultBeanReconfigurer);
	}

	/**
	 * Spring passes the singleton, so the post processor, the listener and the reconfigurer chain
	 * down to one shared DefaultBeanReconfigurer, whose config manager is itself a lazy proxy.
	 */
	@Bean
	public BeanReconfigurerPostProcessor beanReconfigurerPostProcessor(BeanReconfigurerConfigListener beanReconfigurerConfigListener) {
		return new BeanReconfigurerPostProcessor(beanReconfigurerConfigListener);
	}

	@Bean
	public HarmonizePropertyConfigListener harmonizePropertyConfigListener(@Lazy IConfigManager configManager, @Lazy IModuleConfigManager moduleConfigManager,
			List<HarmonizePropertyBean> harmonizePropertyBeans) {
		return new HarmonizePropertyConfigListener(configManager, moduleConfigManager, harmonizePropertyBeans);
	}

	@Bean
	public ModuleStateChangeConfigListener moduleStateChangeConfigListener(@Lazy IConfigManager configManager,
			@Lazy ISecurityManager securityManager,
			@Lazy IModuleConfigManager moduleConfigManager) {
		// The constructor takes the module config manager before the security manager, the reverse
		// of the parameter order above; keep that in mind when editing either.
		return new ModuleStateChangeConfigListener(configManager, moduleConfigManager, securityManager);
	}

	@Bean
	public LicenseAndStateCheckConfigListener licenseAndStateCheckConfigListener(@Lazy IConfigManager configManager, @Lazy IModuleConfigManager moduleConfigManager) {
		return new LicenseAndStateCheckConfigListener(configManager, moduleConfigManager);
	}

	@Bean
	public ServerEventConfigListener serverEventConfigListener(@Lazy IServerEventPublisher serverEventPublisher) {
		return new ServerEventConfigListener(serverEventPublisher);
	}

	@Bean("forConfigurationDisallowedUserGroups")
	@DependsOn("startupInitializerManager")
	public Set<String> forConfigurationDisallowedUserGroups(IUserGroupRepository userGroupRepository) {
		return buildForConfigurationDisallowedUserGroups(userGroupRepository);
	}

	/**
	 * Returns the two group names plus the UUID of each group found by name, four entries unless a
	 * UUID equals a name; Collectors.toSet drops duplicates and promises no mutability. If
	 * findByName yields null, the getUuid reference throws NullPointerException, so both groups
	 * must exist. Being static, it can also be called outside the context.
	 */
	public static Set<String> buildForConfigurationDisallowedUserGroups(IUserGroupRepository userGroupRepository) {
		return Stream
				.concat(
						FOR_CONFIGURATION_DISALLOWED_USER_GROUP_NAMES.stream(),
						FOR_CONFIGURATION_DISALLOWED_USER_GROUP_NAMES.stream()
								.map(userGroupRepository::findByName)
								.map(IUUIDAware::getUuid))
				.collect(Collectors.toSet());
	}

	@Bean
	public UserGroupConfigType userGroupConfigType() {
		return new UserGroupConfigType();
	}

	@Bean
	public ConfigTypeFactory configTypeFactory(UsersWithSecuPassEmailListConfigType usersWithSecuPassEmailListConfigType, UserGroupConfigType userGroupConfigType,
			ExistingUserEmailConfigType existingUserEmailConfigType) {
		// Map.of makes this name-to-type table immutable, so adding a config type means adding a
		// parameter and an entry here.
		return new ConfigTypeFactory(Map.of("usersWithSecuPassEmailList", usersWithSecuPassEmailListConfigType,
				"userGroup", userGroupConfigType,
				"existingUserEmail", existingUserEmailConfigType));
	}

	/**
	 * Spring calls initialize on the returned instance once this method has returned, so every
	 * setter below has run by then.
	 */
	@Bean(initMethod = "initialize")
	public IConfigManager configManager(IConfigDefinitionResource configDefinitionResource, IConfigDAO configDAO, IPropertyProviderDAO propertyProviderDAO,
			List<IShadowResource> shadowResources, IAuthorityProvider authorityProvider, List<IConfigListener> listeners, List<IConfigTransformer> transformers) {
		ConfigManagerImpl configManagerImpl = new ConfigManagerImpl();
		configManagerImpl.setInsensitiveValueList(ACCESSIBLE_PROPERTY_VALUES);
		configManagerImpl.setJspRelevantValuesSet(JSP_RELEVANT_VALUES);
		configManagerImpl.setConfigDefinitionResource(configDefinitionResource);
		configManagerImpl.setConfigDAO(configDAO);
		configManagerImpl.setPropertyProviderDAO(propertyProviderDAO);
		configManagerImpl.setShadowResources(shadowResources);
		configManagerImpl.setAuthorityProvider(authorityProvider);
		// Listeners and transformers are every bean of those types in the context, so a new
		// listener bean is picked up without touching this method.
		configManagerImpl.setConfigListeners(listeners);
		configManagerImpl.setConfigTransformers(transformers);

		return configManagerImpl;
	}

	@Bean
	public PropertySourcesPlaceholderConfigurer dravanixConfigAwarePropertySourcesPlaceholderConfigurer(IConfigManager configManager) {
		return new DravanixConfigAwarePropertySourcesPlaceholderConfigurer(configManager);
	}

	@Bean
	public LogReconfiguringConfigListener logReconfiguringConfigListener(@Lazy IConfigManager configManager) {
		// Set.of here also throws on a repeated key, failing bean creation; the config manager
		// goes in afterwards through a setter, as a lazy proxy.
		LogReconfiguringConfigListener logReconfiguringConfigListener = new LogReconfiguringConfigListener(Set.of(
				"dravanix.log.appender.dravanix.level",
				"dravanix.log.appender.persistence.level",
				"dravanix.log.appender.root.level",
				"dravanix.log.appender.rotation.files.amount",
				"dravanix.log.appender.security.level",
				"dravanix.log.appender.immediateflush",
				"dravanix.log.hibernate.show_sql",
				"dravanix.log.appender.rotation.triggersize"));
		logReconfiguringConfigListener.setConfigManager(configManager);
		return logReconfiguringConfigListener;
	}

	@Bean
	public StorageQuotaConfigListener storageQuotaConfigListener(@Lazy @Qualifier("storageManager") IStorageManager storageManager) {
		return new StorageQuotaConfigListener(storageManager);
	}

	/**
	 * The name conversionService is the one the application context looks up to install its
	 * ConversionService.
	 */
	@Bean
	public ConversionServiceFactoryBean conversionService() {
		ConversionServiceFactoryBean conversionServiceFactoryBean = new ConversionServiceFactoryBean();
		// Inside this @Configuration class the imageConverter() call is intercepted and returns
		// the imageConverter singleton, not a second instance; the converter must implement one of
		// Spring's converter interfaces, or registration throws IllegalArgumentException.
		conversionServiceFactoryBean.setConverters(Set.of(imageConverter()));
		// Builds the conversion service now, from the converters set just above.
		conversionServiceFactoryBean.afterPropertiesSet();
		return conversionServiceFactoryBean;
	}

	@Bean
	public Object imageConverter() {
		return new FileConfigTypeImageConverter();
	}

	@Bean
	public BaseUrlConfigTransformer baseUrlConfigTransformer() {
		return new BaseUrlConfigTransformer();
	}

	/**
	 * Binds each dravanix.* property whose name matches a ReleaseFlags property.
	 */
	@Bean
	@ConfigurationProperties(prefix = "dravanix")
	public ReleaseFlags releaseFlags() {
		// Binding runs after this method returns, onto the fresh ReleaseFlags instance; by
		// default, dravanix.* properties it has no field for are ignored.
		return new ReleaseFlags();
	}
}

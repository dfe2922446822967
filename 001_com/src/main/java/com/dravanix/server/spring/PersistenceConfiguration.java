/*
 * Wires the database stack. A Hikari connection pool is built from dravanix.jdbc properties, a
 * Liquibase bean runs the changelog against that pool, and a Hibernate session factory maps the
 * entityClasses set once the migrations and the Hazelcast member are up. The SessionFactory that
 * the factory bean produces then feeds the Hibernate transaction manager and a Jackson module that
 * serializes Hibernate proxies. A combined interceptor, built from the Interceptor beans in the
 * context, is attached to the session factory.
 */
package com.dravanix.server.spring;

import com.fasterxml.jackson.datatype.hibernate5.jakarta.Hibernate5JakartaModule;
import com.dravanix.database.changeset.NonBlockingOperationSettingListener;
import com.dravanix.database.changeset.SpringLiquibaseWithExecListener;
import com.dravanix.server.dao.hibernate.DRAVANIXNamingStrategy;
import com.dravanix.server.dao.interceptor.MultiHibernateInterceptor;
import com.dravanix.util.StringUtil;
import com.hazelcast.hibernate.HazelcastLocalCacheRegionFactory;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Interceptor;
import org.hibernate.SessionFactory;
import org.hibernate.integrator.spi.Integrator;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.data.envers.repository.support.EnversRevisionRepositoryFactoryBean;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.lang.Nullable;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Repositories under com.dravanix are bound to the "sessionFactory" bean and built with the Envers
 * repository factory. Class-based proxies let transactional beans be injected by their concrete
 * type.
 */
@Configuration
@EnableJpaRepositories(value = "com.dravanix", entityManagerFactoryRef = "sessionFactory", repositoryFactoryBeanClass = EnversRevisionRepositoryFactoryBean.class)
@EnableTransactionManagement(proxyTargetClass = true)
public class PersistenceConfiguration
{
	@Bean
	public SpringLiquibaseWithExecListener databaseUpdate(@Value("${dravanix.jdbc.liquibase.nbo.utilization.enabled}") boolean nboUtilizationEnabled,
														  @Value("${dravanix.hash.salt}") String hashSalt,
														  DataSource dataSource)
	{
		// The listener stays null, and is passed to the constructor as null, unless the property
		// enables it and the database reports itself as Percona XtraDB Cluster.
		NonBlockingOperationSettingListener nboListener = null;

		// The && short-circuits, so when the property is false no connection is opened to probe
		// the database. When the property is true, a failing probe throws and stops startup.
		if (nboUtilizationEnabled && isNboSettingAvailable(dataSource))
		{
			nboListener = new NonBlockingOperationSettingListener();
		}

		SpringLiquibaseWithExecListener liquibase = new SpringLiquibaseWithExecListener(nboListener);
		// Changesets receive the salt Base64-encoded under "dravanix.hash.salt", not as the raw
		// configured value.
		liquibase.setChangeLogParameters(Map.of("dravanix.hash.salt", StringUtil.toBase64(hashSalt)));
		liquibase.setDataSource(dataSource);
		liquibase.setChangeLog("classpath:/META-INF/config/db/db-changelog.xml");

		return liquibase;
	}

	@Bean
	public HibernateTransactionManager transactionManager(SessionFactory sessionFactory)
	{
		HibernateTransactionManager txMan = new HibernateTransactionManager();
		txMan.setSessionFactory(sessionFactory);
		// With nested transactions allowed, PROPAGATION_NESTED runs on JDBC savepoints inside the
		// outer transaction instead of being rejected.
		txMan.setNestedTransactionAllowed(true);
		return txMan;
	}

	/**
	 * The prepared-statement cache settings arrive as strings and are passed unparsed to the
	 * driver as data source properties. The pool sizes and timeouts are typed, so a non-numeric
	 * value fails when the properties are injected.
	 */
	@Bean
	public HikariConfig hikariConfig(@Value("${dravanix.jdbc.connection.datasource.cache.preparedstatements.active}") String cachePrepStmts,
									 @Value("${dravanix.jdbc.connection.datasource.cache.preparedstatements.size}") String prepStmtCacheSize,
									 @Value("${dravanix.jdbc.connection.datasource.cache.preparedstatements.limit}") String prepStmtCacheSqlLimit,
									 @Value("${dravanix.jdbc.connection.datasource.server.preparedstatements.active}") String useServerPrepStmts,
									 @Value("${dravanix.jdbc.connectionTimeout}") long jdbcConnectionTimeout,
									 @Value("${dravanix.jdbc.driver}") String jdbcDriver,
									 @Value("${dravanix.jdbc.url}") String jdbcUrl,
									 @Value("${dravanix.jdbc.username}") String username,
									 @Value("${dravanix.jdbc.password}") String password,
									 @Value("${dravanix.jdbc.registermbeans}") boolean registerMBeans,
									 @Value("${dravanix.jdbc.maximumPoolSize}") int maximumPoolSize,
									 @Value("${dravanix.jdbc.minimumPoolSize}") int minimumIdle,
									 @Value("${dravanix.jdbc.leakDetectionThreshold}") int leakDetectionThreshold,
									 @Value("${dravanix.jdbc.initializationFailTimeout}") int initFailTimeout,
									 @Value("${dravanix.jdbc.connection.isolation.level}") String isolationLevel)
	{
		HikariConfig config = new HikariConfig();
		final Properties dsProperties = new Properties();
		dsProperties.setProperty("cachePrepStmts", cachePrepStmts);
		dsProperties.setProperty("prepStmtCacheSize", prepStmtCacheSize);
		dsProperties.setProperty("prepStmtCacheSqlLimit", prepStmtCacheSqlLimit);
		dsProperties.setProperty("useServerPrepStmts", useServerPrepStmts);
		dsProperties.setProperty("openTelemetry", "DISABLED");
		config.setDataSourceProperties(dsProperties);
		config.setDriverClassName(jdbcDriver);
		config.setJdbcUrl(jdbcUrl);
		config.setUsername(username);
		config.setPassword(password);
		config.setRegisterMbeans(registerMBeans);
		config.setMaximumPoolSize(maximumPoolSize);
		// dravanix.jdbc.minimumPoolSize sets Hikari's minimumIdle, which is the number of idle
		// connections the pool tries to keep.
		config.setMinimumIdle(minimumIdle);
		config.setLeakDetectionThreshold(leakDetectionThreshold);
		// The fixed pool name identifies this pool in logs and, when registerMbeans is true, in
		// JMX.
		config.setPoolName("dravanixCP");
		config.setConnectionTimeout(jdbcConnectionTimeout);
		config.setInitializationFailTimeout(initFailTimeout);
		// A blank isolation level leaves the setting unset, so connections keep the driver's
		// default. A non-blank value such as TRANSACTION_READ_COMMITTED is applied to every pooled
		// connection.
		if (StringUtils.isNotBlank(isolationLevel))
		{
			config.setTransactionIsolation(isolationLevel);
		}
		// Connections leave the pool with auto-commit off, so their statements take effect only
		// when a transaction commits.
		config.setAutoCommit(false);
		return config;
	}

	@Bean
	public DataSource dataSource(HikariConfig hikariConfig)
	{
		// Constructing HikariDataSource from a config starts the pool at once, and
		// initializationFailTimeout decides whether an unreachable database makes this bean fail.
		return new HikariDataSource(hikariConfig);
	}

	@Bean
	public MultiHibernateInterceptor hibernateInterceptor(List<Interceptor> interceptors)
	{
		// Interceptor beans are collected by type into a list and wrapped in one
		// MultiHibernateInterceptor, because the session factory takes a single entity
		// interceptor.
		MultiHibernateInterceptor mhi = new MultiHibernateInterceptor();
		mhi.setInterceptors(interceptors);
		return mhi;
	}

	@Bean
	DRAVANIXNamingStrategy namingStrategy()
	{
		return new DRAVANIXNamingStrategy();
	}

	/**
	 * The dependency on databaseUpdate ensures migrations finish before the session factory maps
	 * entities. The Hazelcast member is started first, as the second-level cache looks it up.
	 */
	@Bean
	@DependsOn({"databaseUpdate", "hazelcastInstance"})
	public LocalSessionFactoryBean sessionFactory(DataSource dataSource,
												  MultiHibernateInterceptor hibernateInterceptor,
												  @Qualifier("entityClasses") Set<Class<?>> entityClasses,
												  @Nullable Integrator[] integrators,
												  @Value("${dravanix.hibernate.hbm2ddl.auto}") String hbm2ddl,
												  @Value("${dravanix.log.hibernate.show_sql}") String logSQL,
												  @Value("${dravanix.hibernate.dialect}") String dialect,
												  @Value("${dravanix.hibernate.generate_statistics}") String generateStatistics,
												  @Value("${dravanix.hibernate.jmx.enabled}") String jmxEnabled,
												  @Value("${dravanix.hibernate.order_updates}") String orderUpdates,
												  @Value("${dravanix.hibernate.jdbc.batch_size}") String batchSize,
												  @Value("${dravanix.hibernate.cache.use_query_cache}") String queryCache,
												  @Value("${dravanix.jdbc.batch_versioned_data}") String batchVersionedData,
												  @Value("${hibernate.cache.use_second_level_cache}") String useSecondLevel)
	{
		LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		Properties hibernateProperties = new Properties();

		hibernateProperties.setProperty("hibernate.hbm2ddl.auto", hbm2ddl);
		hibernateProperties.setProperty("hibernate.show_sql", logSQL);
		// A single flag, dravanix.log.hibernate.show_sql, switches on printing, formatting and
		// commenting of SQL together.
		hibernateProperties.setProperty("hibernate.format_sql", logSQL);
		hibernateProperties.setProperty("hibernate.use_sql_comments", logSQL);
		hibernateProperties.setProperty("hibernate.dialect", dialect);
		hibernateProperties.setProperty("hibernate.generate_statistics", generateStatistics);
		hibernateProperties.setProperty("hibernate.jmx.enabled", jmxEnabled);
		hibernateProperties.setProperty("hibernate.order_updates", orderUpdates);
		// Envers keeps the entity's full state in the audit row written for a delete, instead of
		// only its identifier.
		hibernateProperties.setProperty("org.hibernate.envers.store_data_at_delete", "true");
		// Every identifier Hibernate emits is quoted, so table or column names that are reserved
		// words still work.
		hibernateProperties.setProperty("hibernate.globally_quoted_identifiers", "true");
		hibernateProperties.setProperty("hibernate.jdbc.batch_versioned_data", batchVersionedData);
		hibernateProperties.setProperty("hibernate.jdbc.batch_size", batchSize);
		// Ordering inserts groups them by entity, so the configured batch_size can batch them,
		// just as order_updates does for updates.
		hibernateProperties.setProperty("hibernate.order_inserts", "true");
		hibernateProperties.setProperty("hibernate.id.new_generator_mappings", "false");
		hibernateProperties.setProperty("hibernate.dialect.storage_engine", "innodb");
		hibernateProperties.setProperty("hibernate.cache.use_second_level_cache", useSecondLevel);
		hibernateProperties.setProperty("hibernate.search.autoregister_listeners", "false");

		// Boolean.parseBoolean accepts only "true" in any letter case. A value such as "yes" or
		// "1" therefore leaves the second-level cache off and skips the query cache and Hazelcast
		// region settings below.
		if (Boolean.parseBoolean(useSecondLevel))
		{
			hibernateProperties.setProperty("hibernate.cache.use_query_cache", queryCache);
			hibernateProperties.setProperty("hibernate.cache.use_second_level_cache", useSecondLevel);
			hibernateProperties.setProperty("hibernate.cache.region.factory_class", HazelcastLocalCacheRegionFactory.class.getName());
			// The member of hazelcast.xml, shared with the HTTP sessions and the rate limits.
			hibernateProperties.setProperty("hibernate.cache.hazelcast.instance_name", "dravanix");
			// Cache regions with no configuration are created on demand instead of failing
			// startup.
			hibernateProperties.setProperty("hibernate.javax.cache.missing_cache_strategy", "create");
			// Minimal puts makes Hibernate check the cache before writing an entry, trading extra
			// reads for fewer writes to the shared cache.
			hibernateProperties.setProperty("hibernate.cache.use_minimal_puts", "true");
		}

		factory.setDataSource(dataSource);
		factory.setHibernateProperties(hibernateProperties);
		factory.setEntityInterceptor(hibernateInterceptor);
		factory.setAnnotatedClasses(entityClasses.toArray(new Class[entityClasses.size()]));
		// Handed over as a setting: LocalSessionFactoryBean#setPhysicalNamingStrategy calls a
		// Configuration method whose return type changed in Hibernate 6 (NoSuchMethodError).
		hibernateProperties.put("hibernate.physical_naming_strategy", namingStrategy());
		// @Nullable lets the context inject null when no Integrator beans exist, and that null is
		// passed on here unchanged.
		factory.setHibernateIntegrators(integrators);
		// Spring treats the returned LocalSessionFactoryBean as a factory bean, so beans that ask
		// for SessionFactory, such as transactionManager and hibernate5Module, receive the
		// SessionFactory it builds.
		return factory;
	}

	// Register Jackson module that handles Hibernate proxies
	@Bean
	public Hibernate5JakartaModule hibernate5Module(final SessionFactory sessionFactory)
	{
		final Hibernate5JakartaModule module = new Hibernate5JakartaModule(sessionFactory);
		// Fields marked @Transient are still serialized, because the module no longer treats that
		// annotation as a reason to skip them.
		module.disable(Hibernate5JakartaModule.Feature.USE_TRANSIENT_ANNOTATION);
		// Lazy proxies and collections are loaded while serializing, instead of being written as
		// null.
		module.enable(Hibernate5JakartaModule.Feature.FORCE_LAZY_LOADING);
		return module;
	}

	// Checks whether the database is a Percona XtraDB Cluster
	private boolean isNboSettingAvailable(final DataSource ds)
	{
		// Try-with-resources closes the result set, statement and connection in reverse order,
		// which returns the probe connection to the pool before Liquibase runs.
		try
		{
			try (Connection connection = ds.getConnection();
				 Statement st = connection.createStatement();
				 ResultSet rs = st.executeQuery("SELECT @@version_comment;"))
			{
				// rs.next() returns false for an empty result, which yields false. A version
				// comment such as "Percona XtraDB Cluster (GPL)" yields true, while any other
				// comment yields false because the match is a case-sensitive prefix.
				return rs.next() && rs.getString(1).startsWith("Percona XtraDB Cluster");
			}
		}
		catch (SQLException exception)
		{
			// The SQLException is wrapped as unchecked so that creating databaseUpdate fails and
			// startup stops.
			throw new IllegalStateException("Error while trying to determine database flavor!", exception);
		}
	}
}

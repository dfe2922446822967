/*
 * Starts the Spring application either as a standalone process through main or inside a servlet
 * container through configure. Both paths go through configureApplication, so the same
 * process-wide setup runs before any context is built. That setup installs a custom Log4j
 * configuration factory, disables a JavaMelody Quartz listener, points ESAPI at its default
 * security configuration, turns off Hazelcast schema validation and makes sure a key store exists.
 * It then tells Spring to also read "secutransfer" property files from the config home folder. The
 * exclusion list stops Spring Boot from auto-configuring data stores, messaging, GraphQL, JMX and
 * the error page.
 */
package com.dravanix;

import com.dravanix.security.ssl.KeyStoreWrapper;
import com.dravanix.server.log.CustomConfigurationFactory;
import com.dravanix.util.HomeFolderUtil;

import graphql.kickstart.autoconfigure.tools.GraphQLJavaToolsAutoConfiguration;
import graphql.kickstart.autoconfigure.web.servlet.GraphQLWebAutoConfiguration;
import graphql.kickstart.autoconfigure.web.servlet.GraphQLWebsocketAutoConfiguration;

import java.util.Map;

import net.bull.javamelody.Parameter;

import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.owasp.esapi.reference.DefaultSecurityConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.jmx.JmxEndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.metrics.export.elastic.ElasticMetricsExportAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.admin.SpringApplicationAdminJmxAutoConfiguration;
import org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration;
import org.springframework.boot.autoconfigure.cassandra.CassandraAutoConfiguration;
import org.springframework.boot.autoconfigure.data.couchbase.CouchbaseDataAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.autoconfigure.flyway.FlywayAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration;
import org.springframework.boot.autoconfigure.ldap.LdapAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.HttpEncodingAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class, HibernateJpaAutoConfiguration.class,
        LdapAutoConfiguration.class, HttpEncodingAutoConfiguration.class, GraphQLJavaToolsAutoConfiguration.class,
        GraphQLWebAutoConfiguration.class, GraphQLWebsocketAutoConfiguration.class, ErrorMvcAutoConfiguration.class,
        JmxEndpointAutoConfiguration.class, SpringApplicationAdminJmxAutoConfiguration.class, RabbitAutoConfiguration.class,
        KafkaAutoConfiguration.class, FlywayAutoConfiguration.class, CassandraAutoConfiguration.class,
        CouchbaseDataAutoConfiguration.class, ElasticMetricsExportAutoConfiguration.class, MongoAutoConfiguration.class,
        RedisAutoConfiguration.class})
@EnableAspectJAutoProxy
public class Application extends SpringBootServletInitializer {

    // Used as spring.config.name, so Spring Boot looks for secutransfer.properties or
    // secutransfer.yml instead of application.*.
    public static final String CONFIG_NAME = "secutransfer";

    public static void main(String[] args) {
        // Standalone launch; the builder gets all its sources and properties from
        // configureApplication.
        SpringApplicationBuilder builder = new SpringApplicationBuilder();
        configureApplication(builder).run(args);
    }

    // Called by the servlet container when the application is deployed as a WAR, so it gets the
    // same setup as main.
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        return configureApplication(builder);
    }

    private static SpringApplicationBuilder configureApplication(SpringApplicationBuilder builder) {

        // Runs before the Spring context starts, so Log4j takes its configuration from
        // CustomConfigurationFactory.
        ConfigurationFactory.setConfigurationFactory(new CustomConfigurationFactory());
        Parameter.QUARTZ_DEFAULT_LISTENER_DISABLED.setValue(Boolean.TRUE.toString());
        // ESAPI reads this system property to choose which SecurityConfiguration implementation to
        // load.
        System.setProperty("org.owasp.esapi.SecurityConfiguration", DefaultSecurityConfiguration.class.getName());
        // Hazelcast checks hazelcast.xml against its schema with the JAXP schema factory, which the
        // Xerces on the classpath provides without the XXE settings Hazelcast insists on.
        System.setProperty("hazelcast.config.schema.validation.enabled", Boolean.FALSE.toString());
        // Runs before run(), so the key store file is in place by the time the context starts.
        KeyStoreWrapper.createKeyStoreIfNotExists();

        // The trailing "/" makes Spring treat the config home as a directory to search for
        // CONFIG_NAME files, not as a single file.
        return builder.sources(Application.class)
                .properties(Map.of("spring.config.name", CONFIG_NAME,
                        "spring.config.additional-location", HomeFolderUtil.getInstance().getConfigHomeFolder() + "/"));
    }
}

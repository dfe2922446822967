package com.dravanix.server.config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.connector.Connector;
import org.apache.commons.lang3.StringUtils;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.apache.tomcat.util.http.Rfc6265CookieProcessor;
import org.apache.tomcat.util.scan.StandardJarScanFilter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.system.ApplicationHome;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.ConfigurableWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.boot.web.servlet.server.ServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/***begin-javadoc***
* class: com.dravanix.server.config.WebServerConfig
* Defines the web server configuration that is used by spring.
***end-javadoc***/
@Configuration
public class WebServerConfig {

	/***begin-javadoc***
	* method: servletContainer
	* Liefert eine Tomcat ServletWebServerFactory mit Context Anpassungen.
	***end-javadoc***/
	@Bean
	public ServletWebServerFactory servletContainer() {
		// The anonymous subclass lets Tomcat's Context and Connector be adjusted while the
		// embedded server is built, before any request is served.
		TomcatServletWebServerFactory tomcatFactory = new TomcatServletWebServerFactory() {

			@Override
			protected void postProcessContext(Context context) {
				// Both adjustments apply to the single web application context, so every path gets
				// the HTTPS constraint and the restricted TLD scan.
				setSecurityConstraint(context);
				setJarScanner(context);
				addOwnWebResources(context);
			}

			/**
			 * Started from the executable jar, the server's own pages (META-INF/resources, which the jar holds at its root)
			 * are not served by Spring Boot, which serves that folder of nested jars only; it is mounted here.
			 */
			private void addOwnWebResources(Context context) {
				File jar = new ApplicationHome(WebServerConfig.class).getSource();
				if (jar != null && jar.isFile()) {
					context.addLifecycleListener(event -> {
						if (Lifecycle.CONFIGURE_START_EVENT.equals(event.getType())) {
							context.getResources().createWebResourceSet(WebResourceRoot.ResourceSetType.RESOURCE_JAR,
									"/", jar.getAbsolutePath(), null, "/META-INF/resources");
						}
					});
				}
			}

			/***begin-javadoc***
			* method: setSecurityConstraint
			* Fügt einen SecurityConstraint zum übergebenen Context des Webservers hinzu, welcher festlegt,
			* dass die Server Applikation nur über eine verschlüsselte Verbindung aufgerufen werden darf.
			***end-javadoc***/
			private void setSecurityConstraint(Context context) {
				SecurityConstraint securityConstraint = new SecurityConstraint();
				securityConstraint.setUserConstraint("CONFIDENTIAL");
				SecurityCollection collection = new SecurityCollection();
				collection.addPattern("/*");
				securityConstraint.addCollection(collection);
				context.addConstraint(securityConstraint);
			}

			/***begin-javadoc***
			* method: setJarScanner
			* Stellt die für die Applikation relevanten Jars dem Tld Scanner komma-separiert bereit.
			***end-javadoc***/
			private void setJarScanner(Context context) {
				StandardJarScanFilter jarScanFilter = new StandardJarScanFilter();
				// Default TLD scanning is off, so only jars matching the comma-separated patterns
				// below are searched for tag library descriptors. A jar providing JSP tags must be
				// added here, or its tags will not be found.
				jarScanFilter.setDefaultTldScan(false);
				jarScanFilter.setTldScan("javamelody-core*.jar,spring-security-taglibs-*.jar,jakarta.servlet.jsp.jstl*.jar,esapi*.jar,dravanix-server*.jar,spring-webmvc-*.jar");
				context.getJarScanner().setJarScanFilter(jarScanFilter);
			}

			/***begin-javadoc***
			* method: customizeConnector
			* Wird aufgerufen, um den Tomcat Server Connector anzupassen.
			* Der Connector wird als sicher markiert und das Schema auf https gesetzt.
			***end-javadoc***/
			@Override
			protected void customizeConnector(Connector connector) {
				// super runs first so Spring Boot's connector settings are applied before secure
				// and scheme are overwritten.
				super.customizeConnector(connector);
				// Every request on this connector reports isSecure() as true, which satisfies the
				// CONFIDENTIAL constraint. The https scheme is used for generated redirect URLs.
				connector.setSecure(true);
				connector.setScheme("https");
			}
		};
		return tomcatFactory;
	}

	/***begin-javadoc***
	* method: webServerFactoryCustomizer
	* Liefert einen WebServerFactoryCustomizer, welcher das SameSite-Attribut der Cookies auf strict setzt.
	***end-javadoc***/
	@Bean
	public WebServerFactoryCustomizer<ConfigurableWebServerFactory> webServerFactoryCustomizer() {
		return factory -> {
			// Other server factories pass through unchanged and keep their default cookie
			// handling.
			if (factory instanceof TomcatServletWebServerFactory tomcatFactory) {
					tomcatFactory.addContextCustomizers(context -> {
						Rfc6265CookieProcessor processor =  new Rfc6265CookieProcessor();
						// All cookies Tomcat writes, including the session cookie, get
						// SameSite=Strict.
						processor.setSameSiteCookies("strict");
						context.setCookieProcessor(processor);
					});
			}
		};
	}

	/***begin-javadoc***
	* method: readJspFromSourceCustomizer
	* Will be used if {@code dravanix.dev.readJspFromSource=true} is set in the
	* configuration and will set the path configured in
	* {@code server.tomcat.document-root} as document root of the tomcat server.
	* Fails if the configured path does not exist.
	***end-javadoc***/
	@Bean
	@ConditionalOnProperty(value = "dravanix.dev.readJspFromSource", havingValue = "true")
	public WebServerFactoryCustomizer<ConfigurableWebServerFactory> readJspFromSourceCustomizer(
			@Value("${server.tomcat.document-root:}") String customDocumentRoot) {
		return factory -> {
			// A missing or blank property leaves Tomcat's default document root in place.
			if ((factory instanceof TomcatServletWebServerFactory tomcatFactory) && StringUtils.isNotBlank(customDocumentRoot)) {
				// A relative path is resolved against the working directory, which the error
				// message prints.
				Path pathToCustomDocumentRootFolder = Path.of(customDocumentRoot);
				if (!Files.exists(pathToCustomDocumentRootFolder)) {
					// Thrown while the factory is customized, so application startup aborts.
					throw new IllegalArgumentException("Custom document root '"+customDocumentRoot+"' does not exist within '"+new File("").getAbsolutePath()+"'!");
				}
				tomcatFactory.setDocumentRoot(pathToCustomDocumentRootFolder.toFile());
			}
		};
	}
}

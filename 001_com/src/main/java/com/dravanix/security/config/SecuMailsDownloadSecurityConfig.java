/*
 * Sets up the order-4 filter chain, which claims every path under /secumails and lets all of it
 * through without authentication. One matcher both selects the requests and grants permitAll, so
 * the two cannot drift apart. Bean creation waits for the portal configuration.
 */
package com.dravanix.security.config;

import com.dravanix.server.security.domain.config.infrastructure.ApplyingConfigLogger;
import com.dravanix.server.security.domain.http.infrastructure.HttpsConfigurer;

import lombok.extern.log4j.Log4j2;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

@Configuration(SecuMailsDownloadSecurityConfig.NAME)
@DependsOn(SecuformPortalSecurityConfiguration.NAME)
@Log4j2
public class SecuMailsDownloadSecurityConfig implements HttpsConfigurer, ApplyingConfigLogger {

  public static final String NAME = "secumailsDownloadSecurityConfiguration";
  /**
   * The trailing ** matches /secumails itself and any depth below it, for example /secumails/a/b.
   */
  private static final String SECUMAILS_DOWNLOAD_ANT_PATH = "/secumails/**";

  @Order(4)
  @Bean
  public SecurityFilterChain secuMailsSecurityFilterChain(HttpSecurity httpSecurity) throws Exception {
    logApplyingConfig(log, NAME);
    AntPathRequestMatcher secumailsDownloadAntPathRequestMatcher = new AntPathRequestMatcher(SECUMAILS_DOWNLOAD_ANT_PATH);
    httpSecurity.securityMatchers(matchers -> matchers.requestMatchers(secumailsDownloadAntPathRequestMatcher))
        .authorizeHttpRequests(requests -> requests
            .requestMatchers(secumailsDownloadAntPathRequestMatcher)
            .permitAll());

    // HTTPS settings are applied to the builder before it is built.
    configureHttps(httpSecurity);
    return httpSecurity.build();
  }

}

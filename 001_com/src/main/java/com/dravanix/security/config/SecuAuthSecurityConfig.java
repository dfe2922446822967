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

@Configuration(SecuAuthSecurityConfig.NAME)
@DependsOn(KerberosSecurityConfiguration.NAME)
@Log4j2
public class SecuAuthSecurityConfig implements HttpsConfigurer, ApplyingConfigLogger {

    public static final String NAME = "secuauthSecurityConfiguration";

    /**
     * None of these patterns contains a wildcard, so each matches only its own path: /login
     * matches, but /login/extra does not.
     */
    private static final String SECUAUTH_LOGIN_ANT_PATH = "/login";
    private static final String SECUAUTH_DELIVERY_SIGNUP_ANT_PATH = "/delivery-signup";
    private static final String SECUAUTH_DATAROOM_SIGNUP_ANT_PATH = "/dataroom-signup";
    private static final String SECUAUTH_REQUEST_RESET_PASSWORD_ANT_PATH = "/request-reset-password";
    private static final String SECUAUTH_RESET_PASSWORD_ANT_PATH = "/reset-password";
    private static final String SECUAUTH_SET_SECUPASS_ANT_PATH = "/set-secupass";
    private static final String SECUAUTH_SET_SECUPASS_SUCCESS_ANT_PATH = "/set-secupass-success";
    private static final String SECUAUTH_CHANGE_SECUPASS_ANT_PATH = "/change-secupass";
    private static final String SECUAUTH_CHANGE_SECUPASS_SUCCESS_ANT_PATH = "/change-secupass-success";
    private static final String SECUAUTH_RELEASE_DELIVERIES_ANT_PATH = "/release-deliveries";

    /**
     * Kept as a separate group, but treated like the others: both paths appear in each matcher
     * list below.
     */
    private static final String SECUAUTH_CREATE_SECUPASS_ANT_PATH = "/create-secupass";
    private static final String SECUAUTH_CREATE_SECUPASS_SUCCESS_ANT_PATH = "/create-secupass-success";

    @Order(2)
    @Bean
    public SecurityFilterChain secuAuthSecurityFilterChain(HttpSecurity httpSecuauthSecurity) throws Exception {
        logApplyingConfig(log, NAME);
        // The first list decides which requests this chain handles at all, and the second grants
        // permitAll to exactly those, so every request handled here is allowed.
        httpSecuauthSecurity
                .securityMatchers(matchers -> matchers.requestMatchers(new AntPathRequestMatcher(SECUAUTH_LOGIN_ANT_PATH),
                        new AntPathRequestMatcher(SECUAUTH_DELIVERY_SIGNUP_ANT_PATH),
                        new AntPathRequestMatcher(SECUAUTH_DATAROOM_SIGNUP_ANT_PATH),
                        new AntPathRequestMatcher(SECUAUTH_REQUEST_RESET_PASSWORD_ANT_PATH),
                        new AntPathRequestMatcher(SECUAUTH_RESET_PASSWORD_ANT_PATH),
                        new AntPathRequestMatcher(SECUAUTH_SET_SECUPASS_ANT_PATH),
                        new AntPathRequestMatcher(SECUAUTH_SET_SECUPASS_SUCCESS_ANT_PATH),
                        new AntPathRequestMatcher(SECUAUTH_CREATE_SECUPASS_ANT_PATH),
                        new AntPathRequestMatcher(SECUAUTH_CREATE_SECUPASS_SUCCESS_ANT_PATH),
                        new AntPathRequestMatcher(SECUAUTH_CHANGE_SECUPASS_ANT_PATH),
                        new AntPathRequestMatcher(SECUAUTH_CHANGE_SECUPASS_SUCCESS_ANT_PATH),
                        new AntPathRequestMatcher(SECUAUTH_RELEASE_DELIVERIES_ANT_PATH)))
                .authorizeHttpRequests(requests -> requests
                        .requestMatchers(
                                new AntPathRequestMatcher(SECUAUTH_LOGIN_ANT_PATH),
                                new AntPathRequestMatcher(SECUAUTH_DELIVERY_SIGNUP_ANT_PATH),
                                new AntPathRequestMatcher(SECUAUTH_DATAROOM_SIGNUP_ANT_PATH),
                                new AntPathRequestMatcher(SECUAUTH_REQUEST_RESET_PASSWORD_ANT_PATH),
                                new AntPathRequestMatcher(SECUAUTH_RESET_PASSWORD_ANT_PATH),
                                new AntPathRequestMatcher(SECUAUTH_SET_SECUPASS_ANT_PATH),
                                new AntPathRequestMatcher(SECUAUTH_SET_SECUPASS_SUCCESS_ANT_PATH),
                                new AntPathRequestMatcher(SECUAUTH_CREATE_SECUPASS_ANT_PATH),
                                new AntPathRequestMatcher(SECUAUTH_CREATE_SECUPASS_SUCCESS_ANT_PATH),
                                new AntPathRequestMatcher(SECUAUTH_CHANGE_SECUPASS_ANT_PATH),
                                new AntPathRequestMatcher(SECUAUTH_CHANGE_SECUPASS_SUCCESS_ANT_PATH),
                                new AntPathRequestMatcher(SECUAUTH_RELEASE_DELIVERIES_ANT_PATH))
                        .permitAll());

        // HTTPS settings from the shared interface are applied before build(), as in the other
        // chains.
        configureHttps(httpSecuauthSecurity);
        return httpSecuauthSecurity.build();
    }

}

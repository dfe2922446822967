/*
 * Registers the beans for the LDAP connection with suffix "08": a context source, user search,
 * authorities populator, user-details mapper, bind authenticator, authentication provider and an
 * LdapConnection that bundles them. All methods call through to GenericLdapConfiguration, adding
 * only names, qualifiers and an order. Every "08" bean is therefore wired to other "08" beans,
 * while configManager, ldapManager and userGroupManager are shared.
 */
package com.dravanix.server.ldap.config;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.ldap.CustomLdapAuthenticationProvider;
import com.dravanix.server.ldap.LdapConnection;
import com.dravanix.server.ldap.mapping.LdapUserDetailsMapper;
import com.dravanix.server.manager.ldap.ILdapManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.annotation.Order;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.security.ldap.authentication.BindAuthenticator;
import org.springframework.security.ldap.authentication.LdapAuthenticator;
import org.springframework.security.ldap.search.LdapUserSearch;
import org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;

/**
 * ldap08 configuration
 */
@Configuration
public class Ldap08Configuration extends GenericLdapConfiguration {
    /**
     * Given to the superclass. The literal "08" in each bean name and qualifier below has to match
     * it.
     */
    private static final String NUMBER_SUFFIX = "08";
    /**
     * Order of ldapAuthProvider08: 11 sorts it after the "07" provider (10) and before the "09"
     * provider (12).
     */
    private static final int ORDER = 11;

    /**
     * The managers are chosen by bean name and are common to all numbered configurations.
     */
    public Ldap08Configuration(@Qualifier("configManager") IConfigManager configManager, @Qualifier("ldapManager") ILdapManager ldapManager) {
        super(configManager, ldapManager, NUMBER_SUFFIX);
    }


    /**
     * Re-registers the superclass's context source as contextSource08, the connection source for
     * every "08" bean.
     */
    @Override
    @Bean("contextSource08")
    public LdapContextSource contextSource() {
        return super.contextSource();
    }

    /**
     * Authorities are read over contextSource08, from the same server used for bind and search.
     */
    @Override
    @Bean("authoritiesPopulator08")
    public LdapAuthoritiesPopulator authoritiesPopulator(@Qualifier("contextSource08") LdapContextSource contextFactory) {
        return super.authoritiesPopulator(contextFactory);
    }

    @Override
    @Bean("ldapUserSearch08")
    public LdapUserSearch ldapUserSearch(@Qualifier("contextSource08") LdapContextSource contextFactory) {
        return super.ldapUserSearch(contextFactory);
    }

    /**
     * Bundles the five "08" beans into one LdapConnection. The qualifiers turn a missing or
     * misnamed bean into a startup failure instead of borrowing another connection's bean.
     */
    @Override
    @Bean("ldapConnection08")
    public LdapConnection ldapConnection(@Qualifier("contextSource08") LdapContextSource contextFactory, @Qualifier("customUserDetailsContextMapper08") LdapUserDetailsMapper ldapUserDetailsMapper, @Qualifier("authoritiesPopulator08") LdapAuthoritiesPopulator ldapAuthoritiesPopulator, @Qualifier("ldapAuthProvider08") CustomLdapAuthenticationProvider customLdapAuthenticationProvider, @Qualifier("ldapUserSearch08") LdapUserSearch ldapUserSearch) {
        return super.ldapConnection(contextFactory, ldapUserDetailsMapper, ldapAuthoritiesPopulator, customLdapAuthenticationProvider, ldapUserSearch);
    }

    /**
     * This mapper is injected into both ldapAuthProvider08 and ldapConnection08.
     */
    @Override
    @Bean("customUserDetailsContextMapper08")
    public LdapUserDetailsMapper customUserDetailsContextMapper(@Qualifier("userGroupManager") IUserGroupManager userGroupManager) {
        return super.customUserDetailsContextMapper(userGroupManager);
    }

    @Override
    @Order(ORDER)
    @Bean("ldapAuthProvider08")
    public CustomLdapAuthenticationProvider ldapAuthProvider(@Qualifier("bindAuthenticator08") @Lazy LdapAuthenticator authenticator, @Qualifier("authoritiesPopulator08") LdapAuthoritiesPopulator authoritiesPopulator, @Qualifier("customUserDetailsContextMapper08") UserDetailsContextMapper customUserDetailsContextMapper) {
        return super.ldapAuthProvider(authenticator, authoritiesPopulator, customUserDetailsContextMapper);
    }

    /**
     * Uses the same context source and user search as ldapConnection08, so binding and searching
     * hit one directory setup.
     */
    @Override
    @Bean("bindAuthenticator08")
    public BindAuthenticator bindAuthenticator(@Qualifier("contextSource08") LdapContextSource contextSource, @Qualifier("ldapUserSearch08") LdapUserSearch ldapUserSearch) {
        return super.bindAuthenticator(contextSource, ldapUserSearch);
    }
}

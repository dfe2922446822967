/*
 * Registers the beans for the LDAP connection with suffix "07": a context source, user search,
 * authorities populator, user-details mapper, bind authenticator, authentication provider and an
 * LdapConnection that bundles them. Each method delegates to GenericLdapConfiguration and adds
 * only bean names, qualifiers and an order. As a result, every bean here is wired only to other
 * "07" beans, plus the shared configManager, ldapManager and userGroupManager.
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
 * ldap07 configuration
 */
@Configuration
public class Ldap07Configuration extends GenericLdapConfiguration {
    /**
     * Handed to the superclass. The "07" literals in every bean name and qualifier below must stay
     * in step with it.
     */
    private static final String NUMBER_SUFFIX = "07";
    /**
     * Order of ldapAuthProvider07: 10 places it after the "06" provider (9) and before the "08"
     * provider (11) in ordered injection.
     */
    private static final int ORDER = 10;

    /**
     * The config and LDAP managers are picked by bean name and shared with the other numbered
     * configurations.
     */
    public Ldap07Configuration(@Qualifier("configManager") IConfigManager configManager, @Qualifier("ldapManager") ILdapManager ldapManager) {
        super(configManager, ldapManager, NUMBER_SUFFIX);
    }


    /**
     * Exposes the superclass's context source under the name contextSource07, which every "07"
     * bean below depends on.
     */
    @Override
    @Bean("contextSource07")
    public LdapContextSource contextSource() {
        return super.contextSource();
    }

    /**
     * Reads authorities over contextSource07, so they come from the same server the user logs
     * into.
     */
    @Override
    @Bean("authoritiesPopulator07")
    public LdapAuthoritiesPopulator authoritiesPopulator(@Qualifier("contextSource07") LdapContextSource contextFactory) {
        return super.authoritiesPopulator(contextFactory);
    }

    @Override
    @Bean("ldapUserSearch07")
    public LdapUserSearch ldapUserSearch(@Qualifier("contextSource07") LdapContextSource contextFactory) {
        return super.ldapUserSearch(contextFactory);
    }

    /**
     * Combines the five "07" beans into one LdapConnection. The qualifiers make a misnamed or
     * missing "07" bean a startup error rather than a silent cross-wiring to another connection.
     */
    @Override
    @Bean("ldapConnection07")
    public LdapConnection ldapConnection(@Qualifier("contextSource07") LdapContextSource contextFactory, @Qualifier("customUserDetailsContextMapper07") LdapUserDetailsMapper ldapUserDetailsMapper, @Qualifier("authoritiesPopulator07") LdapAuthoritiesPopulator ldapAuthoritiesPopulator, @Qualifier("ldapAuthProvider07") CustomLdapAuthenticationProvider customLdapAuthenticationProvider, @Qualifier("ldapUserSearch07") LdapUserSearch ldapUserSearch) {
        return super.ldapConnection(contextFactory, ldapUserDetailsMapper, ldapAuthoritiesPopulator, customLdapAuthenticationProvider, ldapUserSearch);
    }

    /**
     * The same mapper instance goes to both ldapAuthProvider07 and ldapConnection07.
     */
    @Override
    @Bean("customUserDetailsContextMapper07")
    public LdapUserDetailsMapper customUserDetailsContextMapper(@Qualifier("userGroupManager") IUserGroupManager userGroupManager) {
        return super.customUserDetailsContextMapper(userGroupManager);
    }

    @Override
    @Order(ORDER)
    @Bean("ldapAuthProvider07")
    public CustomLdapAuthenticationProvider ldapAuthProvider(@Qualifier("bindAuthenticator07") @Lazy LdapAuthenticator authenticator, @Qualifier("authoritiesPopulator07") LdapAuthoritiesPopulator authoritiesPopulator, @Qualifier("customUserDetailsContextMapper07") UserDetailsContextMapper customUserDetailsContextMapper) {
        return super.ldapAuthProvider(authenticator, authoritiesPopulator, customUserDetailsContextMapper);
    }

    /**
     * Shares the context source and user search with the connection bean, so a bind and a search
     * go to the same directory setup.
     */
    @Override
    @Bean("bindAuthenticator07")
    public BindAuthenticator bindAuthenticator(@Qualifier("contextSource07") LdapContextSource contextSource, @Qualifier("ldapUserSearch07") LdapUserSearch ldapUserSearch) {
        return super.bindAuthenticator(contextSource, ldapUserSearch);
    }
}

/*
 * Builds one Spring Security LDAP login chain under plain, unsuffixed bean names, with each
 * factory method handing its work to GenericLdapConfiguration. contextSource feeds ldapUserSearch
 * and authoritiesPopulator, and both feed bindAuthenticator. ldapAuthProvider combines the
 * authenticator, the populator and the user-details mapper, and ldapConnection gathers all five.
 * Wiring rests entirely on @Bean names matching @Qualifier values, so renaming a bean means
 * renaming every qualifier that points at it. The configManager, ldapManager and userGroupManager
 * beans are shared with the 01 to 05 configurations.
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
 * Configuration for LDAP
 *
 */
@Configuration
public class Ldap00Configuration extends GenericLdapConfiguration {

    /**
     * Order given to this chain's provider bean. 3 is the lowest value among these configurations,
     * which use 4 to 8 for 01 to 05, so this provider sorts first wherever providers are collected
     * in order.
     */
    private static final int ORDER = 3;

    /**
     * The empty suffix is passed to the superclass and is kept in step with the unsuffixed bean
     * names below. Those names are literal strings, so changing this value does not rename any
     * bean.
     */
    private static final String NUMBER_SUFFIX = "";

    /**
     * Both managers are shared beans named without a suffix. The superclass receives them together
     * with NUMBER_SUFFIX, which is the only constructor argument that differs between these
     * configurations.
     */
    public Ldap00Configuration(@Qualifier("configManager") IConfigManager configManager,
                               @Qualifier("ldapManager") ILdapManager ldapManager) {
        super(configManager, ldapManager, NUMBER_SUFFIX);
    }

    /**
     * Returns a spring security authenticator for LDAP
     *
     * @param contextSource
     * @param ldapUserSearch
     * @return
     */
    @Override
    @Bean("bindAuthenticator")
    public BindAuthenticator bindAuthenticator(@Qualifier("contextSource") final LdapContextSource contextSource,
                                               @Qualifier("ldapUserSearch") final LdapUserSearch ldapUserSearch) {
        // Both arguments must come from this chain, contextSource and ldapUserSearch. A suffixed
        // qualifier here would build the authenticator on another configuration's context source.
        return super.bindAuthenticator(contextSource, ldapUserSearch);
    }

    /**
     * Get custom ldap auth provider for LDAP
     *
     * @param authenticator
     * @param authoritiesPopulator
     * @return
     */
    @Override
    @Bean("ldapAuthProvider")
    @Order(ORDER)
    public CustomLdapAuthenticationProvider ldapAuthProvider(@Qualifier("bindAuthenticator") @Lazy LdapAuthenticator authenticator,
                                                             @Qualifier("authoritiesPopulator") final LdapAuthoritiesPopulator authoritiesPopulator,
                                                             @Qualifier("customUserDetailsContextMapper") final UserDetailsContextMapper customUserDetailsContextMapper) {
        // The authenticator is injected with @Lazy, so Spring passes a proxy and resolves
        // bindAuthenticator on first use rather than while this provider is being created.
        // @Order(ORDER) stamps value 3 on the resulting bean.
        return super.ldapAuthProvider(authenticator, authoritiesPopulator, customUserDetailsContextMapper);
    }

    /**
     * Get user details mapper
     *
     * @param userGroupManager
     * @return
     */
    @Override
    @Bean("customUserDetailsContextMapper")
    public LdapUserDetailsMapper customUserDetailsContextMapper(@Qualifier("userGroupManager") final IUserGroupManager userGroupManager) {
        // userGroupManager carries no suffix, so every configuration's mapper is built from this
        // same manager bean.
        return super.customUserDetailsContextMapper(userGroupManager);
    }


    /**
     * Get ldap connection
     *
     * @param contextFactory
     * @param ldapUserDetailsMapper
     * @param ldapAuthoritiesPopulator
     * @param customLdapAuthenticationProvider
     * @param ldapUserSearch
     * @return
     */
    @Override
    @Bean("ldapConnection")
    public LdapConnection ldapConnection(@Qualifier("contextSource") final LdapContextSource contextFactory,
                                         @Qualifier("customUserDetailsContextMapper") final LdapUserDetailsMapper ldapUserDetailsMapper,
                                         @Qualifier("authoritiesPopulator") final LdapAuthoritiesPopulator ldapAuthoritiesPopulator,
                                         @Qualifier("ldapAuthProvider") final CustomLdapAuthenticationProvider customLdapAuthenticationProvider,
                                         @Qualifier("ldapUserSearch") final LdapUserSearch ldapUserSearch) {
        // Collects the context source, mapper, populator, provider and user search of this chain,
        // each picked by an unsuffixed qualifier, into the single bean named ldapConnection.
        return super.ldapConnection(contextFactory, ldapUserDetailsMapper, ldapAuthoritiesPopulator, customLdapAuthenticationProvider, ldapUserSearch);
    }


    /**
     * Bean for LDAP user search
     *
     * @param contextFactory
     * @return
     */
    @Override
    @Bean("ldapUserSearch")
    public LdapUserSearch ldapUserSearch(@Qualifier("contextSource") final LdapContextSource contextFactory) {
        // Depends only on contextSource. The result is used by both bindAuthenticator and
        // ldapConnection.
        return super.ldapUserSearch(contextFactory);
    }


    /**
     * Bean for LDAP authorities populator
     *
     * @param contextFactory
     * @return
     */
    @Override
    @Bean("authoritiesPopulator")
    public LdapAuthoritiesPopulator authoritiesPopulator(@Qualifier("contextSource") final LdapContextSource contextFactory) {
        // Built from the same contextSource as the user search. It is consumed by ldapAuthProvider
        // and by ldapConnection.
        return super.authoritiesPopulator(contextFactory);
    }


    /**
     * Bean for LDAP context source.
     *
     * @return A Spring LdapContextSource.
     */
    @Override
    @Bean("contextSource")
    public LdapContextSource contextSource() {
        // Root of the chain, taking no parameters. Every bean here except
        // customUserDetailsContextMapper depends on it, either directly or through other beans.
        return super.contextSource();
    }
}

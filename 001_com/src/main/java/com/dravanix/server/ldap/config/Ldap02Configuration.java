/*
 * Builds a third Spring Security LDAP login chain whose bean names all end in 02, passing each
 * construction step on to GenericLdapConfiguration. contextSource02 supplies ldapUserSearch02 and
 * authoritiesPopulator02, and both of those supply bindAuthenticator02. ldapAuthProvider02
 * combines the authenticator with the populator and the mapper, and ldapConnection02 collects all
 * five. Correct wiring depends on every @Qualifier naming a 02 bean. Only configManager,
 * ldapManager and userGroupManager are shared with the other configurations.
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
public class Ldap02Configuration extends GenericLdapConfiguration {

    /**
     * Order for this chain's provider. Value 5 sorts it after the unsuffixed and 01 providers (3,
     * 4) and before 03 to 05 (6 to 8) wherever order is applied.
     */
    private static final int ORDER = 5;

    /**
     * Handed to the superclass with the shared managers. It is kept in step with the literal 02
     * ending of the bean names below, which it does not set.
     */
    private static final String NUMBER_SUFFIX = "02";

    /**
     * The injected managers are the same shared beans used by every configuration. The superclass
     * call differs only in the suffix.
     */
    public Ldap02Configuration(@Qualifier("configManager") IConfigManager configManager,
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
    @Bean("bindAuthenticator02")
    public BindAuthenticator bindAuthenticator(@Qualifier("contextSource02") final LdapContextSource contextSource,
                                               @Qualifier("ldapUserSearch02") final LdapUserSearch ldapUserSearch) {
        // Uses contextSource02 and ldapUserSearch02, so this authenticator binds through this
        // chain's own context source.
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
    @Bean("ldapAuthProvider02")
    @Order(ORDER)
    public CustomLdapAuthenticationProvider ldapAuthProvider(@Qualifier("bindAuthenticator02") @Lazy LdapAuthenticator authenticator,
                                                             @Qualifier("authoritiesPopulator02") final LdapAuthoritiesPopulator authoritiesPopulator,
                                                             @Qualifier("customUserDetailsContextMapper02") final UserDetailsContextMapper customUserDetailsContextMapper) {
        // Because of @Lazy, Spring injects a proxy for bindAuthenticator02 and resolves the real
        // bean only on first use, not while this provider is being created. @Order(ORDER) gives
        // the resulting bean value 5.
        return super.ldapAuthProvider(authenticator, authoritiesPopulator, customUserDetailsContextMapper);
    }

    /**
     * Get user details mapper
     *
     * @param userGroupManager
     * @return
     */
    @Override
    @Bean("customUserDetailsContextMapper02")
    public LdapUserDetailsMapper customUserDetailsContextMapper(@Qualifier("userGroupManager") final IUserGroupManager userGroupManager) {
        // Built from the shared, unsuffixed userGroupManager, so group handling rests on the same
        // manager as in every other configuration.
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
    @Bean("ldapConnection02")
    public LdapConnection ldapConnection(@Qualifier("contextSource02") final LdapContextSource contextFactory,
                                         @Qualifier("customUserDetailsContextMapper02") final LdapUserDetailsMapper ldapUserDetailsMapper,
                                         @Qualifier("authoritiesPopulator02") final LdapAuthoritiesPopulator ldapAuthoritiesPopulator,
                                         @Qualifier("ldapAuthProvider02") final CustomLdapAuthenticationProvider customLdapAuthenticationProvider,
                                         @Qualifier("ldapUserSearch02") final LdapUserSearch ldapUserSearch) {
        // Brings the five 02 beans together as ldapConnection02. Any qualifier that lost its
        // suffix would attach the unsuffixed configuration's bean instead.
        return super.ldapConnection(contextFactory, ldapUserDetailsMapper, ldapAuthoritiesPopulator, customLdapAuthenticationProvider, ldapUserSearch);
    }


    /**
     * Bean for LDAP user search
     *
     * @param contextFactory
     * @return
     */
    @Override
    @Bean("ldapUserSearch02")
    public LdapUserSearch ldapUserSearch(@Qualifier("contextSource02") final LdapContextSource contextFactory) {
        // Needs only contextSource02. The result feeds bindAuthenticator02 and ldapConnection02.
        return super.ldapUserSearch(contextFactory);
    }


    /**
     * Bean for LDAP authorities populator
     *
     * @param contextFactory
     * @return
     */
    @Override
    @Bean("authoritiesPopulator02")
    public LdapAuthoritiesPopulator authoritiesPopulator(@Qualifier("contextSource02") final LdapContextSource contextFactory) {
        // Built on contextSource02 like the user search. It is used by ldapAuthProvider02 and
        // ldapConnection02.
        return super.authoritiesPopulator(contextFactory);
    }


    /**
     * Bean for LDAP context source.
     *
     * @return A Spring LdapContextSource.
     */
    @Override
    @Bean("contextSource02")
    public LdapContextSource contextSource() {
        // Root of this chain with no parameters. Every bean here except
        // customUserDetailsContextMapper02 depends on it, directly or through other beans.
        return super.contextSource();
    }
}

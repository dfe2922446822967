/*
 * Builds the Spring LDAP objects for one numbered directory configuration from values held by the
 * IConfigManager, rewriting each key with the configuration number before the lookup. The factory
 * methods depend on each other through their parameters. contextSource comes first, and its result
 * feeds ldapUserSearch, bindAuthenticator and authoritiesPopulator. ldapAuthProvider combines the
 * authenticator, the populator and the mapper from customUserDetailsContextMapper, and
 * ldapConnection bundles all of them. Every getter queries the config store at call time and
 * nothing is cached, so each factory method reflects the values current when it runs.
 */
package com.dravanix.server.ldap.config;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.authentication.mapping.LdapAttributeMapping;
import com.dravanix.server.authentication.mapping.LdapGroupMapping;
import com.dravanix.server.ldap.CustomLdapAuthenticationProvider;
import com.dravanix.server.ldap.LdapConnection;
import com.dravanix.server.ldap.mapping.LdapUserDetailsMapper;
import com.dravanix.server.manager.ldap.ILdapManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.util.Assert;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.lang.NonNull;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.authentication.BindAuthenticator;
import org.springframework.security.ldap.authentication.LdapAuthenticator;
import org.springframework.security.ldap.authentication.NullLdapAuthoritiesPopulator;
import org.springframework.security.ldap.search.FilterBasedLdapUserSearch;
import org.springframework.security.ldap.search.LdapUserSearch;
import org.springframework.security.ldap.userdetails.DefaultLdapAuthoritiesPopulator;
import org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator;
import org.springframework.security.ldap.userdetails.NestedLdapAuthoritiesPopulator;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;

/**
 * Util class which can be used to configure a LDAP server connection by passing
 * a IConfigManager and a ILdapManager to the constructor.
 */
@Log4j2
@Getter
@RequiredArgsConstructor
public abstract class GenericLdapConfiguration {

    private final IConfigManager configManager;
    private final ILdapManager ldapManager;
    /**
     * This infix is inserted after "ldap." in every key; an empty string selects the unnumbered
     * keys.
     */
    private final String configurationNumberString;


    /**
     * Treated as seconds: contextSource multiplies it by 1000 for the JNDI millisecond properties,
     * so a value of 30 becomes "30000".
     */
    @Value("${dravanix.ldap.timeout}")
    @Setter
    private int timeout;

    /**
     * Gets ContextSource object from SpringSecurityContextSource
     *
     * @return ContextSource object
     */
    @SneakyThrows
    public LdapContextSource contextSource() {

        LdapContextSource contextSource;

        String ldapUrl = getLdapUrl();

        // Only the ldaps scheme, compared case-insensitively, gets the SSL socket factory source;
        // ldap and any other scheme use the default Spring Security source. @SneakyThrows rethrows
        // a URISyntaxException from a malformed URL without declaring it.
        if (new URI(ldapUrl).getScheme().equalsIgnoreCase("ldaps")) {
            contextSource = new SslSocketFactoryContextSource(ldapUrl);
        } else {
            contextSource = new DefaultSpringSecurityContextSource(ldapUrl);
        }
        final Map<String, Object> env = new HashMap<>();
        // JNDI reads both timeouts as millisecond strings, so the same value limits both
        // connecting and waiting for a reply.
        env.put("com.sun.jndi.ldap.connect.timeout", Integer.toString(timeout * 1000));
        env.put("com.sun.jndi.ldap.read.timeout", Integer.toString(timeout * 1000));
        contextSource.setBaseEnvironmentProperties(env);
        // The manager DN and password are the bind identity for read operations through this
        // source, such as the user and group searches; BindAuthenticator binds as the user
        // instead.
        contextSource.setUserDn(getManagerDn());
        contextSource.setPassword(getManagerPassword());
        return contextSource;
    }

    /**
     * Gets bindAuthenticator object from BindAuthenticator
     *
     * @return BindAuthenticator object
     */
    public BindAuthenticator bindAuthenticator(final LdapContextSource contextSource, final LdapUserSearch ldapUserSearch) {
        // Authenticates by binding to the directory as the user with the supplied password, over
        // the given context source.
        BindAuthenticator bindAuthenticator = new BindAuthenticator(contextSource);
        // The search resolves the login name to a DN before the bind. Without it,
        // BindAuthenticator would need user DN patterns, and none are set here.
        bindAuthenticator.setUserSearch(ldapUserSearch);
        return bindAuthenticator;
    }

    /**
     * Sets LdapAuthenticationProvider attribute authenticator and authoritiesPopulator to LdapAuthenticator and
     * LdapAuthoritiesPopulator objects
     *
     * @return LdapAuthenticationProvider object
     */
    public CustomLdapAuthenticationProvider ldapAuthProvider(final LdapAuthenticator ldapAuthenticator, final LdapAuthoritiesPopulator ldapAuthoritiesPopulator,
                                                             final UserDetailsContextMapper customUserDetailsContextMapper) {
        CustomLdapAuthenticationProvider authenticationProvider = new CustomLdapAuthenticationProvider(ldapAuthenticator, ldapAuthoritiesPopulator, customUserDetailsContextMapper, ldapManager);
        // The enabled flag is read once, at this call; a later change in the config does not reach
        // this provider unless setEnabled is called again.
        authenticationProvider.setEnabled(isEnabled());
        return authenticationProvider;
    }

    /**
     * Gets custom UserDetailsContextMapper object
     *
     * @return custom UserDetailsContextMapper object
     */
    public LdapUserDetailsMapper customUserDetailsContextMapper(final IUserGroupManager userGroupManager) {

        LdapAttributeMapping attributeMapping = new LdapAttributeMapping();
        // Copies each configured attribute name into the mapping; no value is checked for null or
        // emptiness here.
        attributeMapping.setActiveAttributeKey(getActiveAttribute());
        attributeMapping.setCompanyAttributeKey(getCompanyAttribute());
        attributeMapping.setEmailAttributeKey(getEmailAttribute());
        attributeMapping.setFingerprintAttributeKey(getFingerprintAttribute());
        attributeMapping.setFirstNameAttributeKey(getFirstNameAttribute());
        attributeMapping.setLastNameAttributeKey(getLastNameAttribute());
        attributeMapping.setPhoneAttributeKey(getPhoneAttribute());
        attributeMapping.setPositionAttributeKey(getPositionAttribute());
        attributeMapping.setUsernameAttributeKey(getUsernameAttribute());
        attributeMapping.setUserAccountControlAttributeKey(getUserAccountControlAttribute());

        LdapGroupMapping groupMapping = new LdapGroupMapping(userGroupManager);
        // Reuses the same role mapping flag that authoritiesPopulator checks, so the two stay in
        // step.
        groupMapping.setMapContextGroups(isRoleMappingEnabled());
        groupMapping.setOverwriteGroups(isDefaultGroupMappingEnabled());
        groupMapping.setDefaultGroups(getDefaultGroups());

        return new LdapUserDetailsMapper(attributeMapping, groupMapping);
    }

    public LdapConnection ldapConnection(final LdapContextSource ldapContextSource,
                                         final LdapUserDetailsMapper ldapUserDetailsMapper,
                                         final LdapAuthoritiesPopulator ldapAuthoritiesPopulator,
                                         final CustomLdapAuthenticationProvider customLdapAuthenticationProvider,
                                         final LdapUserSearch ldapUserSearch) {

        // isEnabled is read again here, separately from ldapAuthProvider, so the connection's
        // search switch reflects the value current at this call.
        return new LdapConnection(isEnabled(), ldapContextSource, ldapUserDetailsMapper, ldapAuthoritiesPopulator, customLdapAuthenticationProvider, ldapUserSearch);
    }

    /**
     * Gets LdapUserSearch object from FilterBasedLdapUserSearch
     *
     * @return LdapUserSearch object
     */
    public LdapUserSearch ldapUserSearch(final LdapContextSource contextSource) {
        // The search filter receives the login name as {0}; for example, a filter of (uid={0})
        // finds the entry with uid=alice under the search base.
        FilterBasedLdapUserSearch filterBasedLdapUserSearch =
                new FilterBasedLdapUserSearch(getSearchBase(), getSearchFilter(), contextSource);
        // When false, only entries directly under the search base are examined; when true, the
        // whole subtree below it is searched.
        filterBasedLdapUserSearch.setSearchSubtree(isSearchSubtreeEnabled());
        return filterBasedLdapUserSearch;
    }

    /**
     * Sets default ldap authorities populator with roles.
     * If no roleMapping is found from the configuration an empty NullLdapAuthoritiesPopulator is taken.
     *
     * @return LdapAuthoritiesPopulator object
     */
    public LdapAuthoritiesPopulator authoritiesPopulator(final LdapContextSource contextSource) {

        LdapAuthoritiesPopulator authoritiesPopulator = null;

        if (isRoleMappingEnabled()) {
            // Nesting selects the nested populator, which also collects the groups that contain
            // the user's groups. Because it extends the default populator, both share the settings
            // applied below.
            DefaultLdapAuthoritiesPopulator ldapAuthoritiesPopulator =
                    isGroupNestingAllowed() ?
                            new NestedLdapAuthoritiesPopulator(contextSource, getRoleMappingSearchBase()) :
                            new DefaultLdapAuthoritiesPopulator(contextSource, getRoleMappingSearchBase());
            ldapAuthoritiesPopulator.setGroupRoleAttribute(getRoleMappingAttribute());
            ldapAuthoritiesPopulator.setSearchSubtree(isRoleMappingSearchSubtreeEnabled());
            // When enabled, a PartialResultException raised during the group search, as referrals
            // can cause, is ignored instead of aborting the search.
            ldapAuthoritiesPopulator.setIgnorePartialResultException(isPartialResultExceptionIgnored());
            ldapAuthoritiesPopulator.setGroupSearchFilter(getRoleSearchFilter());
            // Spring's defaults would upper-case each group name and prefix it with ROLE_. Turning
            // both off keeps the attribute value as written, so a group whose attribute is Editors
            // yields the authority Editors, not ROLE_EDITORS.
            ldapAuthoritiesPopulator.setConvertToUpperCase(false);
            ldapAuthoritiesPopulator.setRolePrefix("");
            authoritiesPopulator = ldapAuthoritiesPopulator;
        } else {
            // no role mapping -> user gets no authorities
            authoritiesPopulator = new NullLdapAuthoritiesPopulator();
        }

        // Only the simple class name is logged, for example NullLdapAuthoritiesPopulator when role
        // mapping is off.
        log.debug("Setting LdapAuthoritiesPopulator to '{}'.", ClassUtils.getSimpleName(authoritiesPopulator));
        return authoritiesPopulator;
    }

    /**
     * Resolves the given ConfigKey for this LDAP configuration by infixing the
     * configuration number at the position of the LDAP configuration.
     * <p>
     * E.g.: The key "dravanix.ldap.enabled" will be transformed with the configuration "12" to
     * the key "dravanix.ldap.12.enabled".
     *
     * @param configKey A ConfigKey
     * @return A ConfigKey to access the LDAP specific config value.
     */
    protected String resolveConfigKey(String configKey) {
        // Every config getter goes through here, so the configuration number is applied the same
        // way to all keys.
        return getInfixedConfigKey(configKey, configurationNumberString);
    }

    protected String getStringConfigValue(String key) {
        key = resolveConfigKey(key);
        return configManager.findValueString(key);
    }

    protected String[] getStringArrayConfigValue(String key) {
        key = resolveConfigKey(key);
        // The stored value must already be a String[]; a value of any other type fails with a
        // ClassCastException at this cast.
        return (String[]) configManager.findValue(key);
    }

    protected boolean getBooleanConfigValue(String key) {
        key = resolveConfigKey(key);
        return configManager.findValueBoolean(key);
    }

    /**
     * Returns a ConfigKey that contains an infixed replacement value
     * for the first instance of "ldap." e.g.
     * "dravanix.ldap.code" would be transformed into
     * "dravanix.ldap.12.code"
     *
     * @param notInfixedConfigKey A config key that does not contain an infix.
     * @return A config key that contains the infixed replacement value for the first
     * instance of "ldap."
     */
    @NonNull
    protected String getInfixedConfigKey(@NonNull String notInfixedConfigKey, @NonNull String infix) {
        Assert.notNull(notInfixedConfigKey, "ConfigKey may not be null!");
        Assert.notNull(infix, "Infix of LDAP Configuration may not be null!");
        // This assertion runs before the empty-infix check, so keys without "ldap." are rejected
        // even for the unnumbered configuration.
        Assert.isTrue(notInfixedConfigKey.contains("ldap."), "Infixing of ConfigKeys is only possible for ConfigKeys containing 'ldap.'!");

        // An empty infix maps "dravanix.ldap.url" to itself, so an unnumbered configuration reads the
        // plain keys.
        if (StringUtils.isEmpty(infix)) {
            return notInfixedConfigKey;
        }

        // For example, "dravanix.ldap.manager.dn" with infix "3" becomes "dravanix.ldap.3.manager.dn".
        // Only the first occurrence is infixed.
        String infixedKey = notInfixedConfigKey.replaceFirst("ldap.", "ldap." + infix + ".");
        log.debug("Infixed version of '{}' is '{}' for infix '{}'.", notInfixedConfigKey, infixedKey, infix);
        return infixedKey;
    }

    protected String getLdapUrl() {
        return getStringConfigValue("dravanix.ldap.url");
    }

    protected String getManagerDn() {
        return getStringConfigValue("dravanix.ldap.manager.dn");
    }

    protected String getManagerPassword() {
        return getStringConfigValue("dravanix.ldap.manager.password");
    }

    protected String getSearchBase() {
        return getStringConfigValue("dravanix.ldap.search.base");
    }

    protected String getSearchFilter() {
        return getStringConfigValue("dravanix.ldap.cleanup.search.filter");
    }

    protected boolean isSearchSubtreeEnabled() {
        return getBooleanConfigValue("dravanix.ldap.search.subtree");
    }

    /**
     * This flag feeds both the provider's enabled flag and the connection's search switch, each
     * read at its own factory call.
     */
    protected boolean isEnabled() {
        return getBooleanConfigValue("dravanix.ldap.enabled");
    }

    protected boolean isRoleMappingEnabled() {
        // Chooses between the configurable populator and NullLdapAuthoritiesPopulator, which
        // grants no authorities, and also sets mapContextGroups on the group mapping.
        return getBooleanConfigValue("dravanix.ldap.role.mapping.enabled");
    }

    protected boolean isDefaultGroupMappingEnabled() {
        return getBooleanConfigValue("dravanix.ldap.default.groupmapping.enabled");
    }

    protected String[] getDefaultGroups() {
        return getStringArrayConfigValue("dravanix.ldap.default.groups");
    }

    protected String getEmailAttribute() {
        return getStringConfigValue("dravanix.ldap.attr.email");
    }

    protected String getFirstNameAttribute() {
        return getStringConfigValue("dravanix.ldap.attr.firstName");
    }

    protected String getLastNameAttribute() {
        return getStringConfigValue("dravanix.ldap.attr.lastName");
    }

    protected String getFingerprintAttribute() {
        return getStringConfigValue("dravanix.ldap.attr.fingerprint");
    }

    protected String getActiveAttribute() {
        return getStringConfigValue("dravanix.ldap.attr.active");
    }

    protected String getCompanyAttribute() {
        return getStringConfigValue("dravanix.ldap.attr.company");
    }

    protected String getPhoneAttribute() {
        return getStringConfigValue("dravanix.ldap.attr.phone");
    }

    protected String getPositionAttribute() {
        return getStringConfigValue("dravanix.ldap.attr.position");
    }

    protected String getUsernameAttribute() {
        return getStringConfigValue("dravanix.ldap.attr.username");
    }

    protected String getUserAccountControlAttribute() {
        return getStringConfigValue("dravanix.ldap.attr.userAccountControl");
    }

    protected String getRoleMappingSearchBase() {
        return getStringConfigValue("dravanix.ldap.role.mapping.search.base");
    }

    protected String getRoleMappingAttribute() {
        return getStringConfigValue("dravanix.ldap.role.mapping.attribute");
    }

    protected boolean isRoleMappingSearchSubtreeEnabled() {
        // Applies only to the group search of the role mapping populator and is separate from the
        // user search's subtree flag.
        return getBooleanConfigValue("dravanix.ldap.role.mapping.search.subtree");
    }

    protected boolean isGroupNestingAllowed() {
        // Makes authoritiesPopulator pick NestedLdapAuthoritiesPopulator; it is read only when
        // role mapping is enabled.
        return getBooleanConfigValue("dravanix.ldap.role.group.nested.allow");
    }

    protected boolean isPartialResultExceptionIgnored() {
        return getBooleanConfigValue("dravanix.ldap.ignore.partial.result.exception");
    }

    protected String getRoleSearchFilter() {
        // In this group search filter, Spring substitutes the user's DN for {0} and the username
        // for {1}.
        return getStringConfigValue("dravanix.ldap.role.search.filter");
    }
}

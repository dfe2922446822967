/*
 * LDAP variant of attribute mapping whose keys are plain fields set through Lombok setters. It
 * adds two mandatory checks, email and then fingerprint, and two extra mappers, fingerprint and
 * active state, that run after the base fields. Fingerprint and active-state problems raise
 * AuthenticationServiceException, while an empty username raises LdapMappingException.
 */
package com.dravanix.server.authentication.mapping;

import com.dravanix.server.model.User;
import com.dravanix.server.security.domain.saml.infrastructure.IProviderContext;
import com.dravanix.server.util.LDAPUtil;
import com.dravanix.util.HashUtil;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.ldap.NoSuchAttributeException;
import org.springframework.security.authentication.AuthenticationServiceException;

@Log4j2
@Setter
@Getter
public class LdapAttributeMapping extends AttributeMapping {

    private String emailAttributeKey;
    private String firstNameAttributeKey;
    private String lastNameAttributeKey;
    private String fingerprintAttributeKey;
    private String activeAttributeKey;
    private String companyAttributeKey;
    private String phoneAttributeKey;
    private String positionAttributeKey;
    private String usernameAttributeKey;
    /**
     * Default key, replaceable by its setter; it is consulted only when activeAttributeKey is
     * empty.
     */
    private String userAccountControlAttributeKey = "userAccountControl"; //for active directory

    @Override
    protected void throwMappingException(String message) {
        throw new LdapMappingException(message);
    }

    @Override
    public void checkMandatoryAttributes(IProviderContext context){
        // The email check runs first, so a context missing both values reports the email.
        super.checkMandatoryAttributes(context);
        checkMandatoryFingerprintAttribute(context);
    }

    @Override
    protected void mapAttributes(IProviderContext context, User user) {
        super.mapAttributes(context, user);
        // These run only if the base mappers did not throw, so a username failure leaves the
        // password hash and enabled flag untouched.
        mapFingerprint(context, user);
        mapUserActive(context, user);
    }

    protected void checkMandatoryFingerprintAttribute(IProviderContext context) {
        String fingerprint = getAttribute(context, fingerprintAttributeKey);
        if (StringUtils.isEmpty(fingerprint)) {
            throw new AuthenticationServiceException("LDAP context attribute [" + fingerprintAttributeKey + "] containing the fingerprint value is not defined or doesn't exist. This is not allowed." +
                    "Please check configuration.");
        }
    }

    protected void mapFingerprint(IProviderContext context, User user) {
        String fingerprint = getAttribute(context, fingerprintAttributeKey);
        // The stored password hash is the result of HashUtil.createMD5 on the fingerprint value;
        // no empty check happens here, only in checkMandatoryFingerprintAttribute.
        user.setPasswordHash(HashUtil.createMD5(fingerprint));
    }

    /**
     * Check whether user is active. Either by active field or otherwise by userAccountControl ldap field.
     * The userAccountControl field is only checked for users that are not enabled yet.
     *
     * @param context
     * @param user
     */
    protected void mapUserActive(IProviderContext context, User user) {
        // A configured active key wins and can both enable and disable; without one,
        // userAccountControl is read only for disabled users and can only enable them.
        if(StringUtils.isNotEmpty(activeAttributeKey)) {
            mapActiveAttribute(context, user);
        } else if(!user.isEnabled()) {
            mapUserAccountControlAttribute(context, user);
        }
    }

    protected void mapUserAccountControlAttribute(IProviderContext context, User user) {
        try {
            log.debug("Map 'userAccountControl' attribute [{}]", userAccountControlAttributeKey);
            // A false result leaves the user disabled; a missing attribute surfaces as
            // AuthenticationServiceException that wraps the LDAP exception.
            if (LDAPUtil.isEnabled(context, userAccountControlAttributeKey)) {
                user.setEnabled(true);
            }
        } catch (NoSuchAttributeException e) {
            throw new AuthenticationServiceException("Failed to check if user is activated. 'userAccountControl' attribute defined by "
                    + "ldap field ["+userAccountControlAttributeKey+"] does not exist. "
                    + "Set a correct value, e.g.: userAccountControl", e);
        }
    }

    protected void mapActiveAttribute(IProviderContext context, User user) {
        log.debug("Map 'active' attribute [{}]", activeAttributeKey);
        String attribute = getAttribute(context, activeAttributeKey);
        // Matching ignores case, so "TRUE" enables the user; "yes", "1", an empty value or a null
        // value matches neither branch and throws.
        if(Boolean.TRUE.toString().equalsIgnoreCase(attribute)) {
            user.setEnabled(true);
        } else if(Boolean.FALSE.toString().equalsIgnoreCase(attribute)) {
            user.setEnabled(false);
        } else {
            throw new AuthenticationServiceException("Failed to map attribute from ldap user. 'active' attribute defined by "
                    + "LDAP field ["+activeAttributeKey+"] must be true or false.");
        }
    }


}

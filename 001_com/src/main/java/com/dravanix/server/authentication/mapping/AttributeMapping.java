/*
 * Copies user profile values from a provider context onto a User. Subclasses supply the context
 * key for each field and the exception type raised when a mapping fails. map delegates to
 * mapAttributes, which runs the field mappers in a fixed order, and subclasses can extend that
 * order. checkMandatoryAttributes is a separate check that map does not invoke, so callers decide
 * when it runs. Every value read goes through getAttribute, so overriding that one method changes
 * every lookup.
 */
package com.dravanix.server.authentication.mapping;

import com.dravanix.server.model.User;
import com.dravanix.server.security.domain.saml.infrastructure.IProviderContext;
import com.dravanix.util.ValidationUtil;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.lang.NonNull;
import org.springframework.security.authentication.AuthenticationServiceException;

@Log4j2
public abstract class AttributeMapping {

    /**
     * Each key getter names the context attribute for one field; for the optional fields an empty
     * key turns that field's mapping off, while the email key is read without such a check.
     */
    public abstract String getEmailAttributeKey();
    public abstract String getFirstNameAttributeKey();
    public abstract String getLastNameAttributeKey();
    public abstract String getCompanyAttributeKey();
    public abstract String getPhoneAttributeKey();
    public abstract String getPositionAttributeKey();
    public abstract String getUsernameAttributeKey();

    /**
     * Implementations throw their own exception type; here it is reached only from mapUsername,
     * and throwing there stops the remaining mappers from running.
     */
    protected abstract void throwMappingException(String message);

    public void map(@NonNull IProviderContext context, @NonNull User user) {
        mapAttributes(context, user);
    }

    /**
     * Subclasses may add further mandatory checks; the base version checks only the email value.
     */
    public void checkMandatoryAttributes(IProviderContext context){
        checkMandatoryEmailAttribute(context);
    }

    protected void checkMandatoryEmailAttribute(IProviderContext context) {
        // StringUtils.isEmpty treats both null and "" as missing, so an unset key and an empty
        // value fail alike, while a value of " " passes.
        if (StringUtils.isEmpty(getEmail(context))) {
            throw new AuthenticationServiceException("Mandatory context attribute ["+ getEmailAttributeKey() +"] containing the users email is not defined or doesn't exist. Please check configuration.");
        }
    }

    public String getEmail(IProviderContext context) {
        return getAttribute(context, getEmailAttributeKey());
    }

    public String getUsername(IProviderContext context) {
        return getAttribute(context, getUsernameAttributeKey());
    }

    /**
     * Map the configured context attributes onto the user.
     *
     * @param context The context.
     * @param user The user.
     */
    protected void mapAttributes(IProviderContext context, User user) {
        // Username runs first, so the warning in mapEmail already logs the updated username, while
        // the debug line in mapUsername still logs the previous email.
        mapUsername(context, user);
        mapEmail(context, user);
        mapFirstName(context, user);
        mapLastName(context, user);
        mapCompany(context, user);
        mapPhone(context, user);
        mapPosition(context, user);
    }

    protected void mapUsername(IProviderContext context, User user) {
        // An empty key means the username is not mapped at all, which is only logged, not an
        // error.
        if (StringUtils.isEmpty(getUsernameAttributeKey())) {
            log.debug("Username mapping attribute is empty. Not mapping the username to user with email '{}'!", user.getEmail());
        } else { // only map attribute if it's defined
            String attribute = getAttribute(context, getUsernameAttributeKey());
            // Once a username key is configured, an empty value is a hard failure rather than a
            // skip, unlike every other optional field.
            if (StringUtils.isEmpty(attribute)){
                throwMappingException("Username mapping failed, as received username is null or empty.");
            } else if (!attribute.equalsIgnoreCase(user.getUsername())) {
                log.info("Setting username for LDAP user from '{}' to '{}'.", user.getUsername(), attribute);
                user.setUsername(attribute);
            }
        }
    }

    protected void mapEmail(IProviderContext context, User user) {
        String attribute = getAttribute(context, getEmailAttributeKey());
        // When ValidationUtil.isEmailValid rejects the value, the user's current email is kept and
        // only a warning is logged.
        if (ValidationUtil.isEmailValid(attribute)) {
            user.setEmail(attribute);
        } else {
            log.warn("Email value for attribute '{}' is empty, not mapping email to user with username '{}' and current address '{}'.", getEmailAttributeKey(), user.getUsername(), user.getAddress());
        }
    }

    protected void mapFirstName(IProviderContext context, User user) {
        // The value is written without any check, so a configured key whose value is empty still
        // overwrites the existing first name; the same holds for the four mappers below.
        if (StringUtils.isNotEmpty(getFirstNameAttributeKey())) {
            user.setFirstName(getAttribute(context, getFirstNameAttributeKey()));
        }
    }

    protected void mapLastName(IProviderContext context, User user) {
        if (StringUtils.isNotEmpty(getLastNameAttributeKey())) {
            user.setLastName(getAttribute(context, getLastNameAttributeKey()));
        }
    }

    protected void mapCompany(IProviderContext context, User user) {
        if (StringUtils.isNotEmpty(getCompanyAttributeKey())) {
            user.setCompany(getAttribute(context, getCompanyAttributeKey()));
        }
    }

    protected void mapPhone(IProviderContext context, User user) {
        if (StringUtils.isNotEmpty(getPhoneAttributeKey())) {
            user.setPhone(getAttribute(context, getPhoneAttributeKey()));
        }
    }

    protected void mapPosition(IProviderContext context, User user) {
        if (StringUtils.isNotEmpty(getPositionAttributeKey())) {
            user.setPosition(getAttribute(context, getPositionAttributeKey()));
        }
    }

    /**
     * Single lookup point used by every getter and mapper above; it passes the key straight to the
     * context.
     */
    protected String getAttribute(IProviderContext context, String attribute) {
        return context.getStringAttribute(attribute);
    }
}

/*
 * SAML attribute mapping registered as the Spring bean "samlAttributeMapping". Each key getter
 * asks the injected SAMLAttributes on every call instead of storing the keys, so keys are not
 * copied at construction. It keeps the base set of mappers without LDAP's fingerprint or
 * active-state handling. An empty username under a configured key raises SAMLMappingException.
 */
package com.dravanix.server.authentication.mapping;

import com.dravanix.server.security.domain.saml.infrastructure.SAMLAttributes;
import com.dravanix.server.security.domain.saml.infrastructure.SAMLMappingException;

import org.springframework.stereotype.Component;

@Component("samlAttributeMapping")
public class SAMLAttributeMapping extends AttributeMapping {

    /**
     * Source of every attribute key; it is the only state held by this class.
     */
    private final SAMLAttributes samlAttributes;

    public SAMLAttributeMapping(SAMLAttributes samlAttributes) {
        this.samlAttributes = samlAttributes;
    }

    @Override
    public String getEmailAttributeKey() {
        return samlAttributes.getEmailAttributeKey();
    }

    @Override
    public String getFirstNameAttributeKey() {
        return samlAttributes.getFirstNameAttributeKey();
    }

    @Override
    public String getLastNameAttributeKey() {
        return samlAttributes.getLastNameAttributeKey();
    }

    @Override
    public String getCompanyAttributeKey() {
        return samlAttributes.getCompanyAttributeKey();
    }

    @Override
    public String getPhoneAttributeKey() {
        return samlAttributes.getPhoneAttributeKey();
    }

    @Override
    public String getPositionAttributeKey() {
        return samlAttributes.getPositionAttributeKey();
    }

    @Override
    public String getUsernameAttributeKey() {
        return samlAttributes.getUsernameAttributeKey();
    }

    @Override
    protected void throwMappingException(String message) {
        throw new SAMLMappingException(message);
    }

}

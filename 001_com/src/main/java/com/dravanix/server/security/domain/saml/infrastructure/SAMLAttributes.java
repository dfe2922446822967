package com.dravanix.server.security.domain.saml.infrastructure;

import com.dravanix.config.manager.IConfigManager;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Names of the SAML assertion attributes that hold the account data, configured in the properties
 * "dravanix.saml.attr.*" (like "dravanix.ldap.attr.*" for LDAP). They are read on every call, so a
 * change applies to the next login.
 */
@Component
public class SAMLAttributes {

    private final IConfigManager configManager;

    public SAMLAttributes(@Qualifier("configManager") final IConfigManager configManager) {
        this.configManager = configManager;
    }

    public String getEmailAttributeKey() {
        return configManager.findValueString("dravanix.saml.attr.email");
    }

    public String getFirstNameAttributeKey() {
        return configManager.findValueString("dravanix.saml.attr.firstName");
    }

    public String getLastNameAttributeKey() {
        return configManager.findValueString("dravanix.saml.attr.lastName");
    }

    public String getCompanyAttributeKey() {
        return configManager.findValueString("dravanix.saml.attr.company");
    }

    public String getPhoneAttributeKey() {
        return configManager.findValueString("dravanix.saml.attr.phone");
    }

    public String getPositionAttributeKey() {
        return configManager.findValueString("dravanix.saml.attr.position");
    }

    public String getUsernameAttributeKey() {
        return configManager.findValueString("dravanix.saml.attr.username");
    }
}

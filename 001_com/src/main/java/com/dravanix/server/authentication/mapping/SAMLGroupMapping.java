/*
 * SAML group mapping registered as the Spring bean "samlGroupMapping". Its three switches are
 * injected from the dravanix.saml properties, and Spring binds a comma-separated default-groups
 * value to the String array.
 */
package com.dravanix.server.authentication.mapping;

import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.security.domain.saml.infrastructure.SAMLMappingException;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component("samlGroupMapping")
@Setter
@Getter
public class SAMLGroupMapping extends GroupMapping {

    @Value("${dravanix.saml.groups.map.context}")
    private boolean mapContextGroups;

    @Value("${dravanix.saml.groups.overwrite}")
    private boolean overwriteGroups;

    @Value("${dravanix.saml.default.groups}")
    private String[] defaultGroups;

    public SAMLGroupMapping(@Lazy @Qualifier("userGroupManager") IUserGroupManager userGroupManager) {
        super(userGroupManager);
    }

    @Override
    protected void throwMappingException(String message) {
        throw new SAMLMappingException(message);
    }

}

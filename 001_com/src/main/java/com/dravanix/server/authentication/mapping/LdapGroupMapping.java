/*
 * LDAP group mapping whose three switches are plain fields set by setters. They default to false,
 * false and null, so the defaults path fails unless defaultGroups is set.
 */
package com.dravanix.server.authentication.mapping;

import com.dravanix.server.manager.usergroup.IUserGroupManager;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class LdapGroupMapping extends GroupMapping {

    private boolean mapContextGroups;
    private boolean overwriteGroups;
    private String[] defaultGroups;

    public LdapGroupMapping(IUserGroupManager userGroupManager) {
        super(userGroupManager);
    }

    @Override
    protected void throwMappingException(String message) {
        throw new LdapMappingException(message);
    }
}

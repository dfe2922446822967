/*
 * Offers admin REST operations that create and delete user groups under /api/2/usergroup. Creation
 * resolves role names into role objects through the security service and saves them together with
 * a DTO describing the group. Deletion resolves a group name to its UUID through the user-group
 * manager, then deletes by UUID through the security manager. The three collaborators are set
 * through autowired setters.
 */
package com.dravanix.server.rest.service;

import com.dravanix.dto.UserGroupDTO;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.rest.ApiService;
import com.dravanix.service.ISecurityService;

import java.util.Arrays;
import java.util.HashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller(value = "groupApiService")
@RequestMapping(value = "/api/2/usergroup")
public class GroupApiService extends ApiService{

    // ****************************
    // == Manager ==
    // ****************************
    private ISecurityService securityService;
    private ISecurityManager securityManager;
    private IUserGroupManager userGroupManager;

    @ResponseBody
    @PostMapping(value = "", produces = "application/json")
    @PreAuthorize("hasAnyRole('ROLE_ROOT', 'ROLE_USER_ADMIN')")
    public void createGroup (@RequestParam("groupname") String groupName,
                             @RequestParam String description,
                             @RequestParam("roles") String[] rolesToBeAdded,
                             @RequestParam("usergroupType") int userGroupType){
        // The group type code is passed through unchecked; this method does not validate its
        // range.
        UserGroupDTO dto = new UserGroupDTO(groupName);
        dto.setDescription(description);
        dto.setUserGroupType(userGroupType);
        // A set, so equal role objects collapse into one entry, e.g. roles=ADMIN&roles=ADMIN
        // stores one role; whatever findRoleByName returns for a name is added unchanged.
        HashSet roles = new HashSet<>();
        Arrays.stream(rolesToBeAdded).map(role -> securityService.findRoleByName(role)).forEach(roles::add);
        securityService.saveUserGroup(dto, roles);
    }

    @ResponseBody
    @DeleteMapping(value = "", produces = "application/json")
    @PreAuthorize("checkParam('accessUserGroupPermissionChecker')")
    public void deleteGroup(@RequestParam("groupname") String groupName) {
        // The request names the group, but deletion works by UUID, so the name is looked up first.
        IUserGroup group = userGroupManager.findUserGroupByName(groupName);
        securityManager.deleteUserGroup(group.getUuid());
    }


    // ****************************
    // == Dependency Injection ==
    // ****************************
    @Autowired
    @PreAuthorize("denyAll")
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Autowired
    @PreAuthorize("denyAll")
    public void setSecurityService(@Qualifier("securityService") ISecurityService securityService) {
        this.securityService = securityService;
    }

    @Autowired
    @PreAuthorize("denyAll")
    public void setUserGroupManager(IUserGroupManager userGroupManager) {
        this.userGroupManager = userGroupManager;
    }
}

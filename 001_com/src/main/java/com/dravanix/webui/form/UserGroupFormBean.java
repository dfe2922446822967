/*
 * Groups a user-group DTO, a property map and a role array, with Lombok getters and setters on
 * each field.
 */
package com.dravanix.webui.form;

import com.dravanix.dto.UserGroupDTO;

import java.io.Serializable;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class UserGroupFormBean {
    @Setter @Getter private UserGroupDTO userGroup;
    @Setter @Getter private Map<String, Serializable> properties;
    @Setter @Getter private String[] roles;

    /**
     * Leaves roles null; it can only be filled afterwards through setRoles.
     */
    public UserGroupFormBean(UserGroupDTO userGroup, Map<String, Serializable> properties) {
        this.userGroup = userGroup;
        this.properties = properties;
    }

}

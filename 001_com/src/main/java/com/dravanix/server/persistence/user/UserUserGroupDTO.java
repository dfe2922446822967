package com.dravanix.server.persistence.user;

import lombok.Value;

/**
 * Transfer object class to hold a user email and a user group name it is connected to.
 */
@Value
public class UserUserGroupDTO {

    /**
     * User e-mail
     */
    String userEmail;

    /**
     * User group name
     */
    String userGroupName;
}

/*
 * Allows removing a user from a user group unless that user is a system user.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;

import org.springframework.stereotype.Component;

@Component("canRemoveUserFromUserGroupPermissionChecker")
public class CanRemoveUserFromUserGroupPermissionChecker extends BasePermissionChecker {

    @Override
    protected boolean check(IUser loggedInUser, Object arg) {
        // Any other argument, null included, throws IllegalArgumentException naming its simple
        // class name, or null.
        if (arg instanceof IUser) {
            IUser user = (IUser) arg;
            return !user.isSystemUser();
        } else {
            String argTypeName = arg == null ? null : arg.getClass().getSimpleName();
            throw new IllegalArgumentException("argument is not from expected type " + IUser.class + " but " + argTypeName);
        }
    }

    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        return IUser.class;
    }
}

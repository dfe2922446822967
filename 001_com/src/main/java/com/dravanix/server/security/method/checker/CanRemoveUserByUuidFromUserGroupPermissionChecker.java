/*
 * Decides whether a user may be removed from a user group when given either the user itself or a
 * user uuid. The argument is first resolved to an IUser, then the decision is handed to the
 * checker that works on IUser objects.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.user.IUserRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Log4j2
@Component
@RequiredArgsConstructor
public class CanRemoveUserByUuidFromUserGroupPermissionChecker extends BasePermissionChecker {

    /**
     * Not final, so Lombok's generated constructor leaves it out; it is set through
     * setUserRepository instead.
     */
    private IUserRepository userRepository;
    private final CanRemoveUserFromUserGroupPermissionChecker canRemoveUserFromUserGroupPermissionChecker;

    @Override
    protected boolean check(IUser loggedInUser, Object arg) {
        IUser user = null;
        // Any argument that is neither an IUser nor a String leaves user null, which denies below.
        if (IUser.class.isAssignableFrom(arg.getClass())) {
            user = (IUser) arg;
        } else if (String.class.isAssignableFrom(arg.getClass())) {
            user = userRepository.findByUuid((String) arg);
        }
        if (user == null) {
            log.warn("Checking permission to remove user from group failed, because no user could be found for {}", arg);
            return false;
        }
        return canRemoveUserFromUserGroupPermissionChecker.checkPermission(loggedInUser, user);
    }

    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        return null;
    }

    /* Setters (for property injection) */

    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }
}

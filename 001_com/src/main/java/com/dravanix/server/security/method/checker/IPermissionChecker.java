package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUser;

/**
 * Interface for classes that check permission for the given {@link IUser} on the given
 * {@link Object}. 
 */
@FunctionalInterface
public interface IPermissionChecker {

    /**
     * Returns whether or not <b>loggedInUser</b> has permission on <b>arg</b> in the context
     * of the given {@link IPermissionChecker}.
     * @param loggedInUser {@link IUser} to which permission shall be checked for <b>arg</b>
     * @param arg "Permission target". Invariant / declaration of this parameter might vary 
     * depending on the context of the used implementation for the {@link IPermissionChecker}.
     * @return true in case of a permission exists, false otherwise
     */
    boolean checkPermission(IUser loggedInUser, Object arg);
}

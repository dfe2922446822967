/*
 * Decides whether an authentication may read a folder's children. The folder is looked up by UUID,
 * and then one of two branches must pass: a UI user who also passes the node permission checker,
 * or an anonymous-role caller whose folder is a delivery share of security level 0.
 */
package com.dravanix.server.security.method.restapi;

import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFolder;
import com.dravanix.server.manager.share.ShareManagerImpl;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.server.security.method.checker.AccessNodePermissionChecker;

import lombok.AllArgsConstructor;

import org.springframework.security.core.Authentication;

@AllArgsConstructor
public class FolderApiAuthorizationService {

    private final ShareManagerImpl shareManager;

    private final AccessNodePermissionChecker accessNodePermissionChecker;

    public boolean hasUserAccessToChildrenOfFolder(final Authentication authentication, final String folderUuid) {

        final IFolder folderFromPath = shareManager.findFolderByUuid(folderUuid);

        // An unknown UUID gives false before any role check runs. The authenticated branch is
        // tried first, so the anonymous branch runs only when it fails.
        return folderFromPath != null
                && (isFolderAccessibleForAuthenticatedUser(authentication, folderFromPath)
                || isFolderAccessibleForAnonymous(authentication, folderFromPath));
    }

    private boolean isFolderAccessibleForAuthenticatedUser(final Authentication authentication,
                                                           final IFolder folder) {
        return ApiAuthorizationHelper.hasUserRequiredRole(authentication, "ROLE_UI_USER")
                && accessNodePermissionChecker.checkPermission(AuthenticationHelper.getUserFromAuthentication(authentication), folder);
    }

    private boolean isFolderAccessibleForAnonymous(final Authentication authentication,
                                                   final IFolder folder) {
        return ApiAuthorizationHelper.hasUserRequiredRole(authentication, "ROLE_ANONYMOUS")
                && isFolderLevel1DeliveryShare(folder);
    }

    private boolean isFolderLevel1DeliveryShare(final IFolder folder) {
        // Any folder that is not an IDeliveryShare fails here. For example, a delivery share with
        // security level 2 gives false.
        return folder instanceof IDeliveryShare deliveryShare
                && deliveryShare.getSecurityLevel() == 0;
    }

}

package com.dravanix.server.security.method.checker;

import com.dravanix.model.IShare;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.model.DeliveryShare;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Permission checker for deleting a node.
 * <br/>
 * Permission is given only if the access check of {@link AccessNodePermissionChecker} succeeds and
 * <ul>
 * <li>an {@link IShare} exists for the node
 * <li>the user has the write role, unless the share is a {@link DeliveryShare}
 * <li>if the node is the share itself, the user is the <i>owner</i> of the share
 * </ul>
 */
@Component(value = "deleteNodePermissionChecker")
public class DeleteNodePermissionChecker 
extends AccessNodePermissionChecker
{

    private IShareManager shareManager;

    /** {@inheritDoc} */
    @Override
    public boolean check(IUser loggedInUser, Object arg) {
        boolean check = super.check(loggedInUser, arg);
        if (check) {
            String uuid = extractUuidFromArgument( arg, getArgumentType() );
            IShare share = shareRepository.findByNodeUuid( uuid );
            if (share == null) {
                return false;
            } else {
                if (!(share instanceof DeliveryShare)) {
                    check = loggedInUser.isMemberOfRole( "ROLE_SHARES_CAN_WRITE" );
                }
                boolean equals = uuid.equals(share.getUuid());
                if (check && equals) {
                    String ownerUuid = shareManager.findOwnerUuidByShareUuid(share.getUuid());
                    check = loggedInUser.getUuid().equals(ownerUuid);
                }
            }
        }
        return check;
    }

    /* Setters (for property injection) */

    @Autowired
    public void setShareManager( @Qualifier(value = "shareManager") IShareManager shareManager ) {
        this.shareManager = shareManager;
    }

}

/*
 * Grants access to a share membership only if the logged-in user is also a member of the share
 * that membership belongs to. The check resolves the membership uuid to a membership, finds the
 * share containing it, then looks for a membership of the logged-in user in that same share. A
 * missing link at any step denies.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.misc.IShareMembershipRepository;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Log4j2
@Component(value = "grantAccessToShareMembershipPermissionChecker")
public class GrantAccessToShareMembershipPermissionChecker
extends BasePermissionChecker
{

    private IShareMembershipRepository shareMembershipRepository;
    
    /**
     * {@inheritDoc}
     * <br/>
     * Checks if loggedInUser is member of share that is referenced by checked shareMembership uuid
     * @param loggedInUser {@link IUser} session user
     * @param arg shareMembership {@link IShareMembership} to check
     */
    @Override
    protected boolean check(IUser loggedInUser, Object arg) {
        String uuid = extractUuidFromArgument( arg, getArgumentType() );
        // Stays false when no uuid could be extracted, so a null uuid denies without any query.
        boolean result = false;
        // loggedInUser is dereferenced here, before any lookup, so it must not be null.
        log.debug("Checking grant access for shareMembership [{}] of user '{}' for given share", uuid, loggedInUser.getEmail());
        if (uuid != null) {
            IShareMembership membership = shareMembershipRepository.findByUuid( uuid );
            if (membership == null) {
                log.debug("ShareMembership [{}] not found", uuid);
                return false;
            }
            IShare share = shareRepository.findByShareMembershipsContaining( membership );
            if (share == null) {
                log.debug("No share found for shareMembership [{}]", uuid);
                return false;
            }
            IShareMembership loggedInUserMembership = shareMembershipRepository.findByShareUuidAndShareMemberUuid( 
                    share.getUuid(), loggedInUser.getUuid() );
            // Example: membership M belongs to share S. If the logged-in user has any membership
            // in S the result is true, whichever user M itself belongs to.
            result = (loggedInUserMembership != null);
        }
        return result;
    }

    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        return IShareMembership.class;
    }
    
    /* Setters (for property injection) */

    @Autowired
    public void setShareMembershipRepository(IShareMembershipRepository shareMembershipRepository) {
        this.shareMembershipRepository = shareMembershipRepository;
    }

}

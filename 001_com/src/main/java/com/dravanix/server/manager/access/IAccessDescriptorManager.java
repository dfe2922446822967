package com.dravanix.server.manager.access;

import com.dravanix.exception.RegistrationException;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IUser;
import com.dravanix.service.IAccessDescriptorService;

import java.util.List;

/**
 * Server-side extension of IAccessDescriptorService that adds deletion of access descriptors and
 * copying access to cloned file nodes.
 */
public interface IAccessDescriptorManager extends IAccessDescriptorService {

    /**
     * Removes the descriptors tied to the share and the given members; the repository query
     * defines what matches.
     */
    void deleteAccessDescriptorsByShareAndShareMembers(String shareUuid, List<String> shareMemberUuids);

    /**
     * Delete all access descriptors for the given {@link IFileNode}.
     *
     * @param fileNode {@link IFileNode} whose access descriptors are deleted
     */
    void deleteAccessDescriptorsForFileNode(IFileNode fileNode);

    /**
     * Delete the access descriptors of the message of the given {@link IDeliveryShare}.
     *
     * @param deliveryShare {@link IDeliveryShare} whose message access descriptors are deleted
     */
    void deleteAccessDescriptorsForMessage(IDeliveryShare deliveryShare);

    /**
     * Grant access to the newly cloned {@link IFileNode} based on the original file and the user already having
     * access to it.
     *
     * @param original {@link IFileNode} original file
     * @param cloned {@link IFileNode} cloned file
     * @param user {@link IUser} user having granted access already and is supposed to get access to the cloned file
     * @throws  RegistrationException user is not permitted to access this file.
     */
    void grantUserAccessToClonedFileNode(IFileNode original, IFileNode cloned, IUser user)
            throws RegistrationException;

    /**
     * True when the repository reports descriptors for the user on every file of the share.
     */
    boolean hasUserAccessDescriptorsForAllInShare(String userUuid, String shareUuid);
}

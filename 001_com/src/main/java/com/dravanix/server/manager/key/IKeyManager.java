package com.dravanix.server.manager.key;

import com.dravanix.model.IAccessDescriptor;
import com.dravanix.service.IKeyService;

import java.util.List;

/**
 * Key operations that take a proxy uuid, which may be a delivery share, message or file node uuid,
 * and resolve it to the accessible that access descriptors are actually bound to.
 */
public interface IKeyManager extends IKeyService {

    /**
     * Creates and persists an access descriptor for given user and accessible.
     *
     * @param userUuid       user uuid
     * @param accessKey      access key
     * @param publicKeyHash  public key hash
     * @param accessibleUuid accessible uuid or delivery share uuid
     * @return created access descriptor
     */
    IAccessDescriptor createAccessDescriptorWithAccessibleProxyUuid(String userUuid, String accessKey, String publicKeyHash,
                                                                    String accessibleUuid);

    /**
     * Tries to determine and return an access descriptor for the accessible using its Uuid and the logged in user.
     * For {@link com.dravanix.model.IMessage}s, a {@link com.dravanix.model.IDeliveryShare} Uuid must be provided, otherwise a
     * {@link com.dravanix.model.IFileNode} Uuid is expected.
     * If no descriptor could be found, <code>null</code> will be returned
     *
     * @param accessibleProxyUuid      accessible or delivery share uuid
     * @return access descriptor for delivery, share node or null
     */
    IAccessDescriptor findAccessDescriptorForAccessibleByAccessibleUuidAndLoggedInUser(String accessibleProxyUuid);


    /**
     * Finds all pending access descriptors for the currently logged in user
     *
     * @return all pending access descriptors for the current logged in user
     */
    List<IAccessDescriptor> findPendingAccessDescriptorsForLoggedInUser();

}

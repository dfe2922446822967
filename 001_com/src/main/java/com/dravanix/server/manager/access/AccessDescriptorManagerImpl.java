/*
 * Keeps per-user access descriptors for accessibles such as file nodes and messages in step with
 * changes to them, passing every operation to the injected repository. To grant access to a cloned
 * file node, it finds the user's existing descriptor for the original and saves a copy bound to
 * the clone's UUID. Deletions and the share coverage check run single repository queries. The
 * repository comes in through setter injection and must be set before any method is called.
 */
package com.dravanix.server.manager.access;

import com.dravanix.exception.RegistrationException;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IDeliveryTemplate;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IMessage;
import com.dravanix.model.IUser;
import com.dravanix.server.model.AccessDescriptor;
import com.dravanix.server.persistence.misc.IAccessDescriptorRepository;
import com.dravanix.util.Assert;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Log4j2
@Component("accessDescriptorManager")
public class AccessDescriptorManagerImpl implements IAccessDescriptorManager {

    private IAccessDescriptorRepository accessDescriptorRepository;

    @Override
    public void grantUserAccessToClonedFileNode(IFileNode original, IFileNode cloned, IUser user)
            throws RegistrationException {
        Assert.notNull(original, "Original file object must be given!");
        Assert.notNull(cloned, "Cloned file object must be given!");

        // The user is dereferenced here, so a null user ends in a NullPointerException before any
        // lookup.
        String userUuid = user.getUuid();
        String originalUuid = original.getUuid();
        String publicKeyHash = user.getPublicKeyHash();

        // Only a descriptor that matches the user's current public key hash and has a non-null
        // access key qualifies. A descriptor made for another key is not found, so the grant
        // fails.
        IAccessDescriptor descriptor =
                accessDescriptorRepository.findFirstByUserUuidAndAccessibleUuidAndPublicKeyHashAndAccessKeyNotNull(
                        userUuid, originalUuid, publicKeyHash);

        if (descriptor == null) {
            throw new RegistrationException(
                    "Could not grant access to the logged in user since they are not permitted to " +
                            "access processed accessible!");
        }

        // The clone gets its own saved descriptor, and the original's descriptor is left as it is.
        copyAndSaveAccessDescriptor(cloned, descriptor);
    }

    @Override
    public void deleteAccessDescriptorsForFileNode(IFileNode fileNode) {
        // The repository returns the number of rows removed, so a node without descriptors logs
        // zero.
        int deletedCount = accessDescriptorRepository.deleteByAccessibleUuid(fileNode.getUuid());
        log.info("Deleted #{} access descriptors for IFileNode '{}'", deletedCount, fileNode.getName());
    }

    @Override
    public void deleteAccessDescriptorsForMessage(IDeliveryShare deliveryShare) {
        // A missing template or message only logs and deletes nothing. Otherwise only the
        // descriptors of the share's creator for that message are removed, and other users'
        // descriptors remain.
        IDeliveryTemplate deliveryTemplate = deliveryShare.getDeliveryTemplate();
        if (deliveryTemplate != null) {
            IMessage message = deliveryTemplate.getMessage();
            if (message != null) {
                int deletedCount = accessDescriptorRepository.deleteByUserUuidAndAccessibleUuid(
                        deliveryShare.getCreatedBy(), message.getUuid());
                log.info("Deleted #{} access descriptors for delivery template [{}]", deletedCount,
                        deliveryTemplate.getUuid());
            }
            else {
                log.info("Can not delete access descriptor for delivery template [{}]", deliveryTemplate.getUuid());
            }
        }
        else {
            log.info("Can not delete access descriptor for not defined delivery template");
        }
    }

    private void copyAndSaveAccessDescriptor(IFileNode cloned, IAccessDescriptor loggedInUserAccessDescriptor) {
        // The new descriptor is built from the user's descriptor for the original plus the clone's
        // UUID.
        AccessDescriptor descriptor = new AccessDescriptor(loggedInUserAccessDescriptor, cloned.getUuid());
        accessDescriptorRepository.save(descriptor);
    }

    @Override
    public void deleteAccessDescriptorsByShareAndShareMembers(String shareUuid, List<String> shareMemberUuids) {
        accessDescriptorRepository.deleteByShareAndShareMembers(shareUuid, shareMemberUuids);
    }

    @Override
    public boolean hasUserAccessDescriptorsForAllInShare(String userUuid, String shareUuid) {
        // The answer comes entirely from one repository query, with no checks in this class.
        return accessDescriptorRepository.hasForAllFilesOfShare(userUuid, shareUuid);
    }

    @Autowired
    public void setAccessDescriptorRepository(IAccessDescriptorRepository accessDescriptorRepository) {
        this.accessDescriptorRepository = accessDescriptorRepository;
    }
}

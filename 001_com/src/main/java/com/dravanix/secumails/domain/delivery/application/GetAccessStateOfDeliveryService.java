/*
 * Classifies how a user may reach a delivery share: allowed outright, needing to create end-to-end
 * keys, blocked by a key reset of the sender, or waiting for release. A share that is unencrypted,
 * or one the user already holds access descriptors for, counts as allowed. The other outcomes are
 * then tested in that order against the user's E2E flag and the share membership.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IShareMembership;
import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.dto.AccessStateDelivery;
import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;
import com.dravanix.server.persistence.misc.IAccessDescriptorRepository;
import com.dravanix.server.persistence.misc.IShareMembershipRepository;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class GetAccessStateOfDeliveryService {
    private final IAccessDescriptorRepository accessDescriptorRepository;
    private final IShareMembershipRepository shareMembershipRepository;

    public GetAccessStateOfDeliveryService(IAccessDescriptorRepository accessDescriptorRepository, IShareMembershipRepository shareMembershipRepository) {
        this.accessDescriptorRepository = accessDescriptorRepository;
        this.shareMembershipRepository = shareMembershipRepository;
    }

    public AccessStateDelivery getAccessStateForShareAndUser(DeliveryShareWrapper deliveryShareWrapper, IUser user) {
        // If the share is encrypted and the user has not access, check his membership state.
        // Otherwise, the user has access.
        if (!deliveryShareWrapper.isDeliveryEncrypted() || hasUserAccessToShare(deliveryShareWrapper, user)) {
            return AccessStateDelivery.ACCESS_ALLOWED;
        }
        // The membership is loaded before the E2E check but only used after it; a null membership
        // ends in WAITING_FOR_RELEASE.
        final IShareMembership deliveryShareMembership = shareMembershipRepository.findByShareUuidAndShareMemberUuid(deliveryShareWrapper.getUuid(), user.getUuid());

        // Unencrypted shares have already returned above, so the share is encrypted here and this
        // test comes down to the user lacking E2E.
        if (deliveryShareWrapper.isDeliveryEncrypted() && !user.isE2eEnabled()) {
            return AccessStateDelivery.CREATE_SECUPASS;
        }

        // membership states from 40 on follow a key reset of the sender
        if(deliveryShareMembership != null && deliveryShareMembership.getState() >= 40){
            return AccessStateDelivery.SENDER_SECUPASS_RESET_BY_ADMIN;
        }
        return AccessStateDelivery.WAITING_FOR_RELEASE;
    }

    private boolean hasUserAccessToShare(DeliveryShareWrapper share, IUser user) {
        // At security level 30 or above, the first message access descriptor must also carry a
        // non-null access key; below that level only the per-file check counts.
        if (share.getSecurityLevel() >= 30) {
            final Optional<IAccessDescriptor> optionalAcckey = accessDescriptorRepository.findAllForMessagesByDeliveryShareUuidAndUserUuid(share.getUuid(), user.getUuid()).stream().findFirst();
            // Acckey missing?
            if (optionalAcckey.isEmpty() || optionalAcckey.get().getAccessKey() == null) {
                return false;
            }
        }
        // The final answer comes from the repository's all-files check for this user and share.
        return accessDescriptorRepository.hasForAllFilesOfShare(user.getUuid(), share.getUuid());
    }
}

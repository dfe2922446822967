/*
 * Adapts the delivery-share managers to the DeliveryActivities interface. Activity for a share is
 * built from its deliveries and its committed download tickets, and access is granted only to the
 * share's owner.
 */
package com.dravanix.server.manager.share;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.secumails.domain.delivery.model.DeliveryShareId;
import com.dravanix.secumails.domain.deliveryactivity.model.DeliveryActivities;
import com.dravanix.secumails.domain.deliveryactivity.model.DeliveryActivity;
import com.dravanix.secumails.domain.deliveryactivity.model.DeliveryDownload;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.persistence.ticket.IDownloadTicketRepository;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DeliveryShareActivities implements DeliveryActivities {

    private IShareManager shareManager;
    private IDeliveryManager deliveryManager;
    private IDownloadTicketRepository downloadTicketRepository;

    @Override
    public Optional<DeliveryActivity> getDeliveryActivity(DeliveryShareId deliveryShareId) {
        // Always wraps a value, so the Optional is never empty; both lookups use the string form
        // of the share id.
        return Optional.of(map(
                deliveryManager.findDeliveriesByShare(deliveryShareId.getId().toString()),
                downloadTicketRepository.findAllByShareIdAndCommitted(deliveryShareId.getId().toString())));
    }

    /**
     * Only the owner of the delivery share is allowed to access it.
     */
    @Override
    public boolean isUserAllowedToaccessShare(DeliveryShareId deliveryShareId, IUser currentlyAuthenticatedUser) {
        // A missing user is treated as a caller error and raises an exception, while an unknown
        // share below just returns false.
        if (currentlyAuthenticatedUser == null) {
            throw new IllegalArgumentException("Currently authenticated user cannot be null");
        }

        IDeliveryShare share = shareManager.findDeliveryShare(deliveryShareId.getId().toString());

        if (share == null) {
            return false;
        }

        // is currently authenticated user the owner of the delivery share?
        if (currentlyAuthenticatedUser.getUuid().equals(share.getOwner().getShareMember().getUuid())) {
            return true;
        }

        // Any user other than the owner is refused.
        return false;
    }

    /**
     * Each download ticket becomes a DeliveryDownload holding its commit date and delivery UUID,
     * in ticket order. The results are combined with the deliveries by DeliveryActivity.from.
     */
    DeliveryActivity map(Set<IDelivery> deliveries, List<IDownloadTicket> downloadTickets) {
        return DeliveryActivity.from(
                downloadTickets.stream()
                        .map(ticket -> new DeliveryDownload(ticket.getCommitDate(), ticket.getDeliveryUuid())).toList(),
                deliveries);
    }

}

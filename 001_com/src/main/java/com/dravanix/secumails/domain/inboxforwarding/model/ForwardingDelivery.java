/*
 * Changes the delivery set of a message for inbox forwarding, but only when the share's security
 * level is below 20. First, each Delivery whose recipient address is on the forwarding list gets
 * its notification suppressed. Then, if any recipient is on that list, one extra delivery to the
 * configured forwarding address is added. Both steps change the caller's set in place.
 */
package com.dravanix.secumails.domain.inboxforwarding.model;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IMessage;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISender;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.server.manager.recipient.IRecipientManager;
import com.dravanix.server.model.Delivery;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

@Log4j2
@AllArgsConstructor()
public class ForwardingDelivery {


    @NonNull
    InboxForwardings inboxForwardings;

    @NonNull
    IRecipientManager recipientManager;

    @NonNull
    IDeliveryNoCycleManager deliveryNoCycleManager;

    @NonNull
    IConfigManager configManager;

    public void forward(IDeliveryShare share, ISender sender, IMessage message, Set<IDelivery> deliveries) throws RecipientNotFoundException {
        log.info("Inbox forwarding ...");

        // Levels of 20 and above leave the set untouched. For example, level 19 runs both steps
        // and level 20 runs neither.
        if (share.getSecurityLevel() < 20) {
            // Suppression runs before the addition, so the newly added forwarding delivery is
            // never checked for suppression.
            suppressNotificationIfInForwardedList(deliveries);
            addInboxForwardingToUserToDeliveries(share, sender, message, deliveries);
        }

    }

    private void addInboxForwardingToUserToDeliveries(IDeliveryShare share, ISender sender, IMessage message, Set<IDelivery> deliveries) throws RecipientNotFoundException {
        // One recipient on the forwarding list is enough to trigger the extra delivery.
        boolean anyMatch = deliveries.stream().anyMatch((IDelivery delivery) -> inboxForwardings.exists(delivery.getRecipient().getAddress()));
        String s = configManager.findValueString("dravanix.delivery.forwarding.email.address");
        // This is an exact, case-sensitive match against the configured address.
        boolean anyMatch1 = deliveries.stream().anyMatch((IDelivery delivery) -> delivery.getRecipient().getAddress().equals(s));
        // Skipping the addition when the forwarding address is already a recipient keeps it from
        // receiving the message twice.
        if (anyMatch && !anyMatch1) {
            IRecipient recipient = recipientManager.createOrGetRecipient(s);
            log.info("adding {} to forwarding delivery because at least one recipient is in the forwarding list", recipient.getAddress());
            // The caller's set must be mutable, because the new delivery is added to it.
            deliveries.add(deliveryNoCycleManager.createDelivery(share, recipient, sender, message, false));
        }
    }

    private void suppressNotificationIfInForwardedList(Set<IDelivery> deliveries) {
        // Only concrete Delivery instances can be flagged. Other IDelivery implementations are
        // skipped even when their address is on the list.
        deliveries.stream()
                .filter(Delivery.class::isInstance)
                .map(Delivery.class::cast).forEach((Delivery d) -> {
                    if (inboxForwardings.exists(d.getRecipient().getAddress())) {
                        log.info("Suppressing notification for {} in delivery [{}] because the email is in the forwarding list", d.getRecipient().getAddress(), d.getUuid());
                        d.setSuppressNotification(true);
                    }

                });
    }
}

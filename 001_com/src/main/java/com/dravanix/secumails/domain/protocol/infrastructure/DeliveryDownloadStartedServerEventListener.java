/*
 * Records a download protocol entry whenever a delivery download starts, passing the event's IP
 * address, time, ticket, users, subject and file names to SaveDownloadProtocol. Recording can be
 * switched off through a configuration flag.
 */
package com.dravanix.secumails.domain.protocol.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.secumails.domain.download.model.DeliveryDownloadStartedServerEvent;
import com.dravanix.secumails.domain.protocol.model.SaveDownloadProtocol;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class DeliveryDownloadStartedServerEventListener {

    private final SaveDownloadProtocol saveDownloadProtocol;

    private final IConfigManager configManager;

    /**
     * The listener condition calls this for every event, so a changed flag applies to the next
     * download.
     */
    public boolean isDownloadProtocolEnabled() {
        return configManager.findValueBoolean("dravanix.delivery.protocol.download.enabled");
    }

    /**
     * The condition refers to the bean by the name deliveryDownloadStartedServerEventListener, so
     * the configuration's bean method must keep that name.
     */
    @EventListener(condition = "@deliveryDownloadStartedServerEventListener.isDownloadProtocolEnabled")
    public void handle(final DeliveryDownloadStartedServerEvent event) {
        saveDownloadProtocol.save(
                event.getUserIpAddress(),
                event.getCreatedDate(),
                event.getDownloadTicketUuid(),
                event.getDownloadUserUuid(),
                event.getSenderUserUuid(),
                event.getSubject(),
                event.getFileNames()
        );
    }
}

/*
 * Server event recording that a download for a delivery has started. It carries the downloading
 * user, the sender, the subject, the file names and the downloader's remote address, and Lombok
 * generates getters for all six fields.
 */
package com.dravanix.secumails.domain.download.model;

import com.dravanix.model.Event;
import com.dravanix.model.IEventBaseData;
import com.dravanix.server.event.DefaultServerEvent;

import java.util.List;

import lombok.Getter;

@Getter
public class DeliveryDownloadStartedServerEvent extends DefaultServerEvent {

    private final String downloadUserUuid;
    private final String userIpAddress;
    private final String downloadTicketUuid;
    private final String senderUserUuid;
    private final String subject;
    private final List<String> fileNames;

    public DeliveryDownloadStartedServerEvent(IEventBaseData eventBaseData, String downloadTicketUuid, String downloadUserUuid, String senderUserUuid, String subject, List<String> fileNames) {
        // The message names the ticket and the downloading user; the parameter order puts the
        // ticket before the user, unlike the field order.
        super("Download for delivery  [" + downloadTicketUuid + "] started by [" +
                        downloadUserUuid + "]",
                Event.DELIVERYDOWNLOADSTARTED, eventBaseData);
        this.downloadUserUuid = downloadUserUuid;
        this.userIpAddress = eventBaseData.getRemoteAddress();
        this.downloadTicketUuid = downloadTicketUuid;
        this.senderUserUuid = senderUserUuid;
        this.subject = subject;
        this.fileNames = fileNames;
    }
}

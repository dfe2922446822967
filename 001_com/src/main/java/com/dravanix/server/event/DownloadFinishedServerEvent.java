/*
 * Server event marking a finished download, keeping the ticket id and recipient address alongside
 * a fixed description.
 */
package com.dravanix.server.event;

import com.dravanix.model.Event;
import com.dravanix.model.IEventBaseData;

import lombok.Getter;

@Getter
public final class DownloadFinishedServerEvent extends DefaultServerEvent {

    private final String recipientAddress;
    private final String downloadTicketUuid;

    public DownloadFinishedServerEvent(IEventBaseData eventBaseData, String downloadTicketUuid, String recipientAddress) {
        // For ticket "t1" and recipient "r", the description reads: Download [t1] successfully
        // finished by 'r'.
        super("Download [" + downloadTicketUuid + "] successfully finished by '" + recipientAddress + "'",
                Event.DOWNLOADFINISHED,
                eventBaseData);
        this.downloadTicketUuid = downloadTicketUuid;
        this.recipientAddress = recipientAddress;
    }
}

/*
 * Server event that keeps an upload ticket; the caller supplies the description, event kind and
 * base data, which pass unchanged to the parent.
 */
package com.dravanix.server.event;

import com.dravanix.model.Event;
import com.dravanix.model.IEventBaseData;
import com.dravanix.model.transfer.IUploadTicket;

import lombok.Getter;

@Getter
public class UploadServerEvent extends DefaultServerEvent {

    private final IUploadTicket uploadTicket;

    public UploadServerEvent(String description, Event eventName, IEventBaseData eventBaseData, IUploadTicket uploadTicket) {
        super(description, eventName, eventBaseData);
        this.uploadTicket = uploadTicket;
    }
}

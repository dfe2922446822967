/*
 * Upload side of a transfer ticket. It names a target folder, collects UUIDs of created folders,
 * and lets callers set the sender, recipient and maximum content length.
 */
package com.dravanix.model.transfer;

import com.dravanix.model.IRecipient;
import com.dravanix.model.ISender;

import java.util.List;

public interface IUploadTicket extends ITransferTicket {

    // --Methods----------------------------------------------------------------

    void addCreatedFolderUuid(final String couldCreateFolderUuid);

    List<String> getCreatedFolderUuids();

    String getTargetFolderUuid();

    void setTargetFolderUuid(final String targetFolderUuidValue);

    void setMaximumContentLength(final long maximumContentLengthValue);

    void setRecipient(final IRecipient recipientValue);

    void setSender(final ISender senderValue);
}

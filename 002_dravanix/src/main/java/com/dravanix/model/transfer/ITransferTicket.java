package com.dravanix.model.transfer;

import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IClientIdentifierAware;
import com.dravanix.model.ICreationAware;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IPropertyAwareEntity;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISegment;
import com.dravanix.model.ISender;
import com.dravanix.model.IStateAware;

import java.util.Date;
import java.util.List;

// A Ticket is entrance for customer to start or continue an exchange of information
public interface ITransferTicket extends IStateAware, ICreationAware, IPropertyAwareEntity, IClientIdentifierAware {

    // --Attributes-------------------------------------------------------------

    /**
     * Key of the property that contains the client identifier.
     *
     * @see IClientIdentifierAware
     */
    String PROPERTY_KEY_CLIENT_IDENTIFIER = "CLIENT_IDENTIFIER";

    /**
     * State codes for IStateAware, in ascending order along the ticket's life: new, persisted,
     * authorization requested, authorized, in progress, transferred, committed, deleted.
     */
    int STATE_00_NEW = 0;

    /**
     * The TransferTicket is created and is in the process of authorization.
     */
    int STATE_05_PERSISTED = 5;

    /**
     * The TransferTicket authorization is submitted but result is yet open.
     */
    int STATE_07_AUTHORIZE_REQUESTED = 7;

    /**
     * The TransferTicket authorization is done successfully.
     */
    int STATE_08_AUTHORIZED = 8;

    /**
     * The file transfer is in progress.
     */
    int STATE_10_IN_PROGRESS = 10;

    /**
     * The file transfer to the target system has already happened but is not safely stored on the host system.
     */
    int STATE_20_TRANSFERRED = 20;

    /**
     * The file transfer has happened and is safely stored.
     */
    int STATE_30_COMMITTED = 30;

    /**
     * The TransferTicket is deleted.
     */
    int STATE_40_DELETED = 40;

    // --Methods----------------------------------------------------------------

    void addFile(final IFileNode addedFile) throws TransferException;

    /**
     * Bulk form of addFile; both may fail with a TransferException.
     */
    void addFiles(final List<IFileNode> addedFilesValue) throws TransferException;

    /**
     * Marks one segment as committed; STATE_20_TRANSFERRED and STATE_30_COMMITTED describe the
     * difference between transferred and committed.
     */
    void commitTransferSegment(final ISegment committedDeliverableSegment) throws TransferException;

    long getAuthorizedContentLength();

    long getBytesCommitted();

    Date getCommitDate();

    long getCommitThreshold();

    List<String> getFileUuids();

    /**
     * Returned as a long, unlike the Date from getCommitDate.
     */
    long getLastActionDate();

    /**
     * The planned length is kept apart from the authorized length returned above.
     */
    long getPlannedContentLength();

    IRecipient getRecipient();

    int getSecurityLevel();

    void setSecurityLevel(final int securityLevelValue);

    ISender getSender();
}

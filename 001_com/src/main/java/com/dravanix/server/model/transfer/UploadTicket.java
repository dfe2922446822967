/*
 * An upload ticket that links a sending user, an optional receiving share and a target folder, and
 * records the uuids of folders created during the upload. Unlike the download ticket, it rejects
 * any segment that would go beyond the authorized total by throwing, so committed bytes never
 * exceed it. When no file has set an authorized total, maximumContentLength serves as the limit.
 */
package com.dravanix.server.model.transfer;

import com.dravanix.exception.transfer.TransferQuotaExceededException;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISender;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.model.Share;
import com.dravanix.server.model.User;
import com.dravanix.util.Assert;
import com.dravanix.util.FileUtil;

import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OrderColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@Getter
@Setter
public class UploadTicket extends BaseTransferTicket implements IUploadTicket {

    private static final long serialVersionUID = -5727709542899259738L;

    /**
     * Can be null.
     */
    @ManyToOne(targetEntity = Share.class)
    @Cascade(CascadeType.SAVE_UPDATE)
    private IRecipient recipient;

    @ManyToOne(targetEntity = User.class)
    @Cascade(CascadeType.SAVE_UPDATE)
    private ISender sender;

    @Column(length = 36)
    private String targetFolderUuid;

    /**
     * -1 by default; it is returned only when the base class reports -1.
     */
    private long maximumContentLength = -1;

    @ElementCollection
    @OrderColumn
    private List<String> createdFolderUuids = new ArrayList<>();

    UploadTicket() {
    }

    public UploadTicket(long commitThreshold, IUser sender) {
        super(commitThreshold);
        this.sender = sender;
    }

    /**
     * Null or empty uuids are rejected before the list is created lazily; duplicates are kept.
     */
    public void addCreatedFolderUuid(String folderUuid) {
        Assert.notNullOrEmpty(folderUuid, "Folder uuid must not be null or empty!");
        if (createdFolderUuids == null) {
            createdFolderUuids = new ArrayList<>();
        }
        createdFolderUuids.add(folderUuid);
    }

    /**
     * The base class returns -1 only when the ticket is in state 8 or higher and no file was ever
     * added; then maximumContentLength applies. Before state 8 the base returns 0, which is passed
     * through.
     */
    public long getAuthorizedContentLength() {
        long authorizedContentLength = super.getAuthorizedContentLength();
        if (authorizedContentLength == -1) {
            return maximumContentLength;
        }
        return authorizedContentLength;
    }

    @Override
    public List<String> getCreatedFolderUuids() {
        if (createdFolderUuids == null) {
            createdFolderUuids = new ArrayList<>();
        }
        return Collections.unmodifiableList(createdFolderUuids);
    }

    @Override
    protected void handleTransferQuotaExceeded(long newBytesCommitted, long currentAuthorizedContentLength) throws TransferQuotaExceededException {
        throw new TransferQuotaExceededException(
                "Transfer quota exceeded for ticket [" + getUuid() + "]. New committed segment with size of " + newBytesCommitted + "(" + FileUtil.bytesToString(newBytesCommitted, false) + ") is bigger than maximal allowed transfer length of " + currentAuthorizedContentLength + "(" + FileUtil.bytesToString(
                        currentAuthorizedContentLength, false) + ")", currentAuthorizedContentLength, newBytesCommitted);
    }
}

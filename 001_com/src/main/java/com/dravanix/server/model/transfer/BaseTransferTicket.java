/*
 * Holds the persistent state shared by transfer tickets: a list of file uuids, the byte total they
 * authorize, the bytes committed so far, and an integer state that controls the other operations.
 * addFile grows the authorized total. commitTransferSegment adds up bytes, moves the state to 10,
 * and moves it to 20 once the committed bytes equal the authorized total. Going over the
 * authorized total is handed to handleTransferQuotaExceeded, which each subclass implements. Each
 * setState call refreshes lastActionDate, so a state change also counts as activity.
 */
package com.dravanix.server.model.transfer;

import com.dravanix.exception.transfer.TransferException;
import com.dravanix.exception.transfer.TransferQuotaExceededException;
import com.dravanix.model.ICreationAware;
import com.dravanix.model.IEntity;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.model.IStateAware;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.server.model.BasePropertyAwareEntity;
import com.dravanix.server.model.User;

import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.FetchType;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Transient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

@MappedSuperclass
@Getter
@Log4j2
public abstract class BaseTransferTicket extends BasePropertyAwareEntity implements ITransferTicket, IStateAware, ICreationAware {

    private static final long serialVersionUID = 1901618038751638845L;

    /**
     * The methods below treat values under 8 as not yet authorized, 10 as committing and values
     * above 10 as closed to segments; 20 is set when all bytes are in, and 30 stamps commitDate.
     */
    private int state = 0;

    @Transient
    @Setter
    private int oldState = -1;

    @Column(length = 36)
    private String createdBy;

    private Long createdDate;

    @Setter(value = AccessLevel.PROTECTED)
    private long bytesCommitted;

    private long lastActionDate;

    private long commitThreshold;

    @Setter
    private int securityLevel;

    private Date commitDate;

    @ElementCollection(fetch = FetchType.EAGER)
    @OrderColumn
    private List<String> fileUuids = new ArrayList<>();

    /**
     * Starts at -1, meaning no file has been added yet; addFile raises it to 0 before adding.
     */
    private long authorizedContentLength = -1;

    public BaseTransferTicket() {
    }

    protected BaseTransferTicket(long commitThreshold) {
        this.commitThreshold = commitThreshold;
    }

    /**
     * A ticket in state 8 or higher drops back to state 5, and the file's length is added to the
     * authorized total. If every authorized byte is already committed, both counters restart at
     * zero so the new files form a fresh batch: with authorized 100 and committed 100, adding a
     * 50-byte file leaves authorized 50 and committed 0.
     */
    public void addFile(IFileNode file) throws TransferException {
        // adding files to an already authorized ticket moves it back to state 5
        if (getState() >= 8) {
            setState(5);
        }
        if (fileUuids == null) {
            fileUuids = new ArrayList<>(1);
        }
        if (authorizedContentLength < 0) {
            authorizedContentLength = 0;
        }
        if (authorizedContentLength == bytesCommitted) {
            authorizedContentLength = 0;
            bytesCommitted = 0;
        }

        authorizedContentLength += file.getContentLength();
        log.info("Adding file node {} with content length {} to ticket.", file.getName(), file.getContentLength());
        fileUuids.add(file.getUuid());
    }

    public void addFiles(List<IFileNode> files) throws TransferException {
        for (IFileNode node : files) {
            addFile(node);
        }
        log.debug("Added #{} files to ticket [{}]", files.size(), getUuid());
    }

    @Override
    public void commitTransferSegment(ISegment segment) throws TransferException {
        // Any state from 0 to 9 becomes 10 here, so the authorized total read below is the stored
        // field rather than the 0 returned for unauthorized states.
        if (state > 10) { // states beyond 10 do not accept further segments
            throw new TransferException("Ticket is in wrong state for committing segments: " + state);
        } else if (state != 10) {
            setState(10);
        }

        long contentLength = segment.getContentLength();
        long newBytesCommitted = this.bytesCommitted + contentLength;
        long authorizedContentLength = getAuthorizedContentLength();
        // Example: authorized 100, committed 60, segment 50 gives 110, so the subclass handler
        // runs; if the handler returns instead of throwing, 110 is still stored on the next line.
        if (newBytesCommitted > authorizedContentLength) {
            log.debug("New bytes committed ({}) are more than authorized ({})", newBytesCommitted, authorizedContentLength);
            handleTransferQuotaExceeded(newBytesCommitted, authorizedContentLength);
        }
        bytesCommitted = newBytesCommitted;
        updateLastActionDate();
        // Read again because the handler may have changed the ticket. With authorized 100,
        // committed 60 and a segment of 40, the sum equals 100 and the state becomes 20.
        long currentAuthorizedContentLength = getAuthorizedContentLength();
        if (bytesCommitted == currentAuthorizedContentLength) {
            log.debug("All authorized bytes ({}) of ticket [{}] are transferred. Switching to state {}", currentAuthorizedContentLength, getUuid(), 20);
            setState(20);
        }
    }

    @Override
    public long getAuthorizedContentLength() {
        // Below state 8 this returns 0 whatever files are held; from state 8 on it returns the
        // stored field, which is still -1 if no file was ever added.
        if (state < 8) {
            log.info("Transfer ticket '{}' in state '{}' is not yet authorized.", getUuid(), state);
            return 0;
        }
        if (fileUuids == null) {
            log.info("Can not calculate content length of ticket '{}', because no files are registered in ticket.", getUuid());
            return 0;
        }
        return authorizedContentLength;
    }

    public String getClientIdentifier() {
        return getProperty("CLIENT_IDENTIFIER");
    }

    public void setClientIdentifier(String clientIdentifier) {
        addProperty("CLIENT_IDENTIFIER", clientIdentifier);
    }

    /**
     * Ignores the state and only maps the initial -1 to 0.
     */
    @Override
    public long getPlannedContentLength() {
        return Math.max(authorizedContentLength, 0);
    }

    @Override
    public Class<? extends IEntity> getType() {
        return BaseTransferTicket.class;
    }

    protected abstract void handleTransferQuotaExceeded(long newBytesCommitted, long currentAuthorizedContentLength) throws TransferQuotaExceededException;

    @Override
    public void release() {
        this.createdBy = null;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy.getUuid();
    }

    /**
     * Each call refreshes lastActionDate, even when it repeats the current state.
     */
    public void setState(int state) {
        updateLastActionDate();
        if (30 == state) {
            commitDate = new Date();
        }
        this.state = state;
    }

    /**
     * Replaces a null list with an empty one and returns a read-only view, so changes must go
     * through addFile or reset.
     */
    public List<String> getFileUuids() {
        if (fileUuids == null) {
            this.fileUuids = new ArrayList<>();
        }
        return Collections.unmodifiableList(this.fileUuids);
    }

    private void updateLastActionDate() {
        this.lastActionDate = System.currentTimeMillis();
    }

    /**
     * Clears both counters and the file list but leaves the state as it is.
     */
    protected void reset() {
        setBytesCommitted(0);
        authorizedContentLength = 0;
        fileUuids = new ArrayList<>();
    }
}

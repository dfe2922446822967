/*
 * A cached download ticket that binds a recipient and a sending share and counts segments
 * alongside the bytes tracked by the base class. addFile skips duplicates and rejects files from
 * any other share before passing the rest to the base class, and each committed segment raises
 * totalCommittedSegments. When the authorized total is exceeded, no exception is thrown; committed
 * bytes and segment counters are reset instead. forceCommitAndCloseTicket marks the ticket as
 * fully transferred without any segments.
 */
package com.dravanix.server.model.transfer;

import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISegment;
import com.dravanix.model.ISender;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.server.model.Share;
import com.dravanix.server.model.User;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@Getter
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Log4j2
public class DownloadTicket extends BaseTransferTicket implements IDownloadTicket {

    private static final long serialVersionUID = -7788149720246979967L;

    @Column(length = 36)
    private String currentDownloadDeliverableUuid;

    private int currentDownloadDeliverableIndex;

    /**
     * Starts at -1, the same value resetCommits writes to the committed segment index.
     */
    private int currentDownloadSegmentIndex = -1;

    private long totalSegments;

    /**
     * Lombok getters are turned off for this field and the next; the hand-written accessors below
     * expose them under the spelling "Committed".
     */
    @Getter(AccessLevel.NONE)
    private int currentCommitedSegmentIndex;

    @Getter(AccessLevel.NONE)
    private int currentCommitedDeliverableIndex;

    private long totalCommittedSegments;

    @Column(length = 500)
    @Setter
    private String callingAgent;

    /**
     * Declared as the interface, but mapped to the User entity, while sender below is mapped to
     * Share.
     */
    @ManyToOne(targetEntity = User.class)
    @Cascade(CascadeType.SAVE_UPDATE)
    private IRecipient recipient;

    @ManyToOne(targetEntity = Share.class)
    @Cascade(CascadeType.SAVE_UPDATE)
    @Setter
    private ISender sender;

    @Column(length = 36)
    private String deliveryUuid;

    protected DownloadTicket() {
    }

    public DownloadTicket(long commitThreshold, IRecipient recipient) {
        super(commitThreshold);
        this.recipient = recipient;
    }

    public DownloadTicket(long commitThreshold, IRecipient recipient, ISender sender) {
        this(commitThreshold, recipient);
        this.sender = sender;
    }

    /**
     * A uuid already in the ticket returns early before any total changes. Otherwise sender must
     * be set, because its id must equal the file's share id; this is why totalSegments is only
     * raised after both checks pass.
     */
    @Override
    public void addFile(IFileNode file) throws TransferException {
        if (getFileUuids().contains(file.getUuid())) {
            log.info("Do not add file {}, because its already contained in ticket '{}'.", file.getName(), getUuid());
            return;
        }
        if (!sender.getId().equals(file.getShareId())) {
            throw new IllegalArgumentException("File [" + file.getUuid()
                    + "] cannot be added to this download ticket because it is not in share [id=" + sender.getId() + "] this ticket was registered for [id=" + file.getShareId() + "]!");
        }
        totalSegments += file.getTotalSegments();
        super.addFile(file);
    }

    @Override
    public void commitTransferSegment(ISegment segment) throws TransferException {
        // The counter is raised only after the base class accepts the segment, so a thrown
        // TransferException leaves it unchanged.
        super.commitTransferSegment(segment);
        totalCommittedSegments++;
    }

    @Override
    protected void handleTransferQuotaExceeded(long newBytesCommitted, long currentAuthorizedContentLength) {
        this.resetCommits();
    }

    public int getCurrentCommittedDeliverableIndex() {
        return currentCommitedDeliverableIndex;
    }

    public void setCurrentCommittedDeliverableIndex(int currentCommitedDeliverableIndex) {
        this.currentCommitedDeliverableIndex = currentCommitedDeliverableIndex;
    }

    public int getCurrentCommittedSegmentIndex() {
        return currentCommitedSegmentIndex;
    }

    public void setCurrentCommittedSegmentIndex(int currentCommitedSegmentIndex) {
        this.currentCommitedSegmentIndex = currentCommitedSegmentIndex;
    }

    public void setCurrentDownloadDeliverableIndex(int currentDownloadDeliverableIndex) {
        this.currentDownloadDeliverableIndex = currentDownloadDeliverableIndex;
    }

    public void setCurrentDownloadDeliverableUuid(String currentDeliverableUuid) {
        this.currentDownloadDeliverableUuid = currentDeliverableUuid;
    }

    public void setCurrentDownloadSegmentIndex(int currentDownloadSegmentIndex) {
        this.currentDownloadSegmentIndex = currentDownloadSegmentIndex;
    }

    public void setDeliveryUuid(String deliveryUuid) {
        this.deliveryUuid = deliveryUuid;
    }

    public IRecipient getRecipient() {
        return recipient;
    }

    @Override
    public ISender getSender() {
        return sender;
    }

    /**
     * The state is set first so that getAuthorizedContentLength, which returns 0 below state 8,
     * returns the stored total that becomes bytesCommitted.
     */
    public void forceCommitAndCloseTicket() {
        setState(20);
        setBytesCommitted(getAuthorizedContentLength());
    }

    public long getTotalCommittedSegments() {
        return totalCommittedSegments;
    }

    public long getTotalSegments() {
        return totalSegments;
    }

    private void resetCommits() {
        // Only acts when bytes were committed, so a ticket with nothing committed keeps its
        // indexes and logs nothing.
        if (getBytesCommitted() > 0L) {
            long previousBytesCommitted = getBytesCommitted();
            long noCommits = 0;
            setBytesCommitted(noCommits);
            totalCommittedSegments = noCommits;
            currentCommitedSegmentIndex = -1;
            log.info("Resetting committed bytes of {} [{}] from {} to {} bytes", getClass().getSimpleName(), getUuid(), previousBytesCommitted, noCommits);
        }
    }
}

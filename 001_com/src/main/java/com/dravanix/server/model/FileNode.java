/*
 * Persists a stored file as a node whose content arrives as segments, tracking committed bytes and
 * an upload state. commitSegment validates each segment, adds it to the lazily loaded segment set,
 * and raises the state from 0 to 1 on the first commit and to 3 once the committed bytes reach the
 * declared content length. Factory methods build secure-room nodes that reuse the ordinary
 * constructors and then set the inherited flag and file id. Equality and hashing use name,
 * last-modified time and content length, and equality also compares the parent uuid.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.util.Assert;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.OneToMany;

import java.io.File;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.envers.NotAudited;

/**
 * Represents a filenode in the system.
 */
@Entity
@DiscriminatorValue(value = FileNode.TYPE_FILENODE + "")
@Cacheable
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class FileNode extends Node implements IFileNode {

    /**
     * Discriminator value written to the shared node table's nodeType column for rows of this
     * class.
     */
    public static final int TYPE_FILENODE = 1;
    
    private static final long serialVersionUID = -7363080910557007404L;

    /**
     * Initial value of blocksPerSegment for new nodes; the clone constructor replaces it with the
     * source's value.
     */
    private static final int DEFAULT_BLOCKS_PER_SEGMENT = 4000;
    
    /**
     * Segments live in a separate join table and are not audited, so revisions of this node do not
     * record segment changes; orphan removal deletes segments dropped from this set.
     */
    @OneToMany(targetEntity = Segment.class, fetch = FetchType.LAZY, orphanRemoval = true)
    @Cascade({CascadeType.SAVE_UPDATE, CascadeType.REMOVE})
    @JoinTable(
            joinColumns = @JoinColumn(name = "NODE_ID"),
            inverseJoinColumns = @JoinColumn(name = "SEGMENTLIST_ID")
    )
    @NotAudited
    private final Set<ISegment> segmentList = new HashSet<>();

    /**
     * The size in blocks of a single segment!
     */
    private int blocksPerSegment = DEFAULT_BLOCKS_PER_SEGMENT;

    /**
     * Declared total size; commitSegment compares the running bytesCommitted against it to detect
     * completion.
     */
    private long contentLength;
    private long lastModified;
    
    /**
     * Upload state: 0 before any commit, 1 while segments arrive, 3 when complete; commitSegment
     * rejects new segments once the value is above 1.
     */
    @Getter @Setter
    private int state = 0;
    
    /**
     * Time when the fileNode was last used
     */
    private long lastUsage = System.currentTimeMillis();

    @Column(length = 36)
    private String createdBy;

    private Long createdDate;

    /**
     * Sum of content lengths of all segments passed to commitSegment.
     */
    private long bytesCommitted;
    
    /**
     * Counts commitSegment calls, so it can differ from the set size if an equal segment is
     * committed twice.
     */
    private int totalSegments;

    /**
     * Nullable, so nodes created without an id persist with an empty column.
     */
    @Column(nullable = true)
    private UUID fileId; 

    /**
     * The delegated constructor reads name, length and last-modified time from the file before
     * this body runs; this body then stamps createdDate with the current time.
     */
    public FileNode(final File file) {
        this(file.getName(), file.length(), file.lastModified());
            
        Assert.notNull(file, "File may not be null!");
        this.lastModified = file.lastModified();
        this.createdDate = System.currentTimeMillis();
    }

    public FileNode(final String fileName, final long contentLength, final long lastModified) {
        super(fileName);
        this.contentLength = contentLength;
        this.lastModified = lastModified;
    }

    public FileNode(final String aName, final long contentLength) {
        this(aName, contentLength, 0);
    }

    public FileNode(final String name, final long contentLength, final String createdBy) {
        this(name, contentLength);
        this.createdBy = createdBy;
    }

    public FileNode(final String name, final long contentLength, final String createdBy, final UUID fileId) {
        this(name, contentLength);
        this.createdBy = createdBy;
        this.fileId = fileId;
    }

    /**
     * Uses one uuid both for the id passed to the constructor and for the stored fileId.
     */
    public static FileNode newSecuRoomFileNode(final String name, final long contentLength, final String createdBy,
            final UUID fileIdUsedForName) {
        return newSecuRoomFileNode(name, contentLength, createdBy, fileIdUsedForName, fileIdUsedForName);
    }

    /**
     * The constructor first stores fileIdUsedForName as fileId, and the assignment below replaces
     * it with fileId; the protected Node flag is set directly because Node exposes no setter for
     * it.
     */
    public static FileNode newSecuRoomFileNode(final String name, final long contentLength, final String createdBy,
            final UUID fileIdUsedForName, final UUID fileId) {
        final FileNode node = new FileNode(name, contentLength, createdBy, fileIdUsedForName);
        node.isSecuRoomNode = true;
        node.fileId = fileId;
        return node;
    }

    /**
     * Copies only name, size, last-modified time and blocks per segment; segments, counters,
     * creator and file id start empty, and the state is reset to 0.
     */
    public FileNode(final IFileNode clone) {
        this(clone.getName(), clone.getContentLength(), clone.getLastModified());
        this.blocksPerSegment = clone.getBlocksPerSegment();
        this.state = 0;
        this.createdDate = System.currentTimeMillis();
    }

    /**
     * Example with contentLength 10000: segments of 4000, 4000 and 2000 give bytesCommitted 4000
     * (state 1), 8000, then 10000, which sets state 3; a fourth call then throws
     * IllegalStateException.
     */
    @Override
    public void commitSegment(final ISegment segment) {
        Assert.notNull(segment, "Segment may not be null!");
        
        if (this.state > 1)
            throw new IllegalStateException("Could not commit segment [" + 
                    segment.getUuid() + "]: Deliverable is in wrong state [" + this.state + "]!");

        // This transition happens before the segment checks below, so a first segment that fails
        // validation still leaves the state at 1.
        if (this.state == 0)
            this.state = 1;

        if (StringUtils.isEmpty(segment.getTransferHash()))
            throw new IllegalArgumentException("Segment doesn't contain transfer hash!");

        if (StringUtils.isEmpty(segment.getDeliverableUuid()))
            throw new IllegalArgumentException("Segment doesn't contain deliverable uuid!");

        if (StringUtils.isEmpty(segment.getStorageSlotUuid()))
            throw new IllegalArgumentException("Segment doesn't contain storage slot uuid!");

        if (segment.getContentLength() <= 0)
            throw new IllegalArgumentException("Segment doesn't contain content length!");

        if (segment.getSegmentIndex() < 0)
            throw new IllegalArgumentException("Segment index is negative!");

        // Counters are updated only after every check has passed.
        this.bytesCommitted += segment.getContentLength();

        this.segmentList.add(segment);
        this.totalSegments += 1;
        
        // Completion needs exact equality; a sum that overshoots contentLength leaves the state at
        // 1.
        if (this.bytesCommitted == this.contentLength)
            setState(3);
    }
        
    /**
     * Adds the segment without validation and without touching bytesCommitted, totalSegments or
     * the state.
     */
    public void attachSegementToSecuRoomFileNode(final ISegment segment) {
        this.segmentList.add(segment);
    }

    @Override
    public boolean equals(final Object obj) {
        // The lambda runs only after the base comparison accepts both objects; it then requires
        // equal name, last-modified time, content length and parent uuid.
        return super.doEquals(this, obj, (BaseEntity.EqualTester<FileNode>) (n1, n2) -> {
            if (!Objects.equals(n1.getName(), n2.getName()))
                return false;
            else if (!Objects.equals(((FileNode) n1).lastModified, ((FileNode) n2).lastModified))
                return false;
            else if (!Objects.equals(((FileNode) n1).contentLength, ((FileNode) n2).contentLength))
                return false;
            else if (!Objects.equals(n1.getParentUuid(), n2.getParentUuid()))
                return false;
            else
                return true;
        });
    }

    @Override
    public int getBlocksPerSegment() {
        return blocksPerSegment;
    }

    @Override
    public void setBlocksPerSegment(final int blocks) {
        this.blocksPerSegment = blocks;
    }

    public long getBytesCommitted() {
        return bytesCommitted;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public String getCreatedBy() {
        return createdBy;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    public long getLastUsage() {
        return lastUsage;
    }

    public void setLastUsage(final long lastUsage) {
        this.lastUsage = lastUsage;
    }

    @Override
    public Set<ISegment> getSegments() {
        return segmentList;
    }

    @Override
    public int getTotalSegments() {
        return totalSegments;
    }

    @Override
    public Class<? extends IEntity> getType() {
        return FileNode.class;
    }

    /**
     * Uses a subset of the fields compared in equals, so equal nodes always hash alike.
     */
    @Override
    public int hashCode() {
        return super.doHashCode(getName(), this.lastModified, this.contentLength);
    }
     
    @Override
    public void release() {
        // Nothing to be released here...
    }
    
    /**
     * File nodes keep no previous state: the getter always returns -1 and the setter always
     * throws.
     */
    @Override
    public int getOldState() {
        return -1;
    }

    @Override
    public void setOldState(int oldState) {
        throw new UnsupportedOperationException("Not yet implemented.");
    }
}

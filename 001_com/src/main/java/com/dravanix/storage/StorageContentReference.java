package com.dravanix.storage;

import com.dravanix.content.IContentReference;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

/**
 * Points to a storage slot by UUID. Lombok generates the getters, and only encryptionAlgorithm and
 * fingerprint can change after construction.
 */
@Getter
@Log4j2
public class StorageContentReference implements IContentReference {

    private static final long serialVersionUID = -1889824047601444213L;

    /** The prefix to uniquely identify a storage slot. */
    public static final String STORAGE_URI_HANDLER_NAME = "storage://";

    /** The length of the contents. */
    private final long length;

    /** The slot uuid. */
    private final String slotUuid;

    /**
     * The prefixed slot uuid, such as <code>storage://&lt;slotUuid&gt;</code>.
     */
    private final String systemId;

    /** Indicator whether this storage is currently readable. */
    private boolean committed;

    /** The encryption algorithm used for encrypting the storage slot. */
    @Setter
    private String encryptionAlgorithm;

    /** The fingerprint used to connect deduplicate slots. */
    @Setter
    private String fingerprint;

    public StorageContentReference(String slotUuid) {
        this(slotUuid, -1L);
    }

    public StorageContentReference(String slotUuid, long length) {
        this.length = length;
        this.slotUuid = slotUuid;
        this.systemId = STORAGE_URI_HANDLER_NAME + slotUuid;
    }

    public void commit() {
        // Commit needs a fingerprint and a length other than zero; otherwise the reference stays
        // uncommitted.
        if (length == 0L || fingerprint == null) {
            throw new IllegalStateException("Content reference cannot be committed: Length and fingerprint must be given!");
        }
        this.committed = true;
        log.debug("Committed content reference '{}' successfully", this);
    }

    /**
     * Does nothing.
     */
    public void dispose() {}

    public boolean isEncrypted() {
        return encryptionAlgorithm != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return getSystemId() + " (length: " + length + ", committed: " + committed + ")";
    }

}

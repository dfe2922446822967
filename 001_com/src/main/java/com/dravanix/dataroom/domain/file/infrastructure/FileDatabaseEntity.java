/*
 * JPA row for one file, holding its state, ReviewResult, timestamps, location and version numbers.
 * A row is created from a FileWasIntendedForSharing event. After that it changes only through the
 * package-private mark and set methods, which FileDatabaseRepository calls for later events. Each
 * mark method overwrites the state whatever it was, and the shared and accessible ones also stamp
 * their own time column.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.FileWasIntendedForSharing;
import com.dravanix.dataroom.domain.file.model.ReviewResult;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * A file row. The reports read this table with native SQL (ID, NAME, STATE, SHAREDAT,
 * MADEACCESSIBLEAT, CONTAININGDATAROOM, PARENTID, SHARER), so those column names must stay.
 * PARENTID equals CONTAININGDATAROOM for a file directly in the dataroom.
 */
@Entity
@Table(name = "FILEDATABASEENTITY")
@Getter
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class FileDatabaseEntity {

    /**
     * Surrogate key from the database identity column; the domain identifies files by FILEID
     * instead.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @Column(name = "FILEID", nullable = false, unique = true)
    UUID fileId;

    @Column(name = "NAME", nullable = false)
    String name;

    @Column(name = "FILESIZE", nullable = false)
    long fileSize;

    @Column(name = "SHARER", nullable = false)
    UUID sharer;

    /**
     * Stored by constant name, so renaming a FileState constant leaves existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "STATE", nullable = false)
    FileState state;

    /**
     * Null on a new row, because the constructor leaves it unset; also stored by name.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "REVIEWRESULT")
    ReviewResult reviewResult;

    @Column(name = "INTENDEDSHARINGAT", nullable = false)
    Instant intendedSharingAt;

    @Column(name = "FILESYSTEMLASTMODIFIED", nullable = false)
    Instant fileSystemLastModified;

    /**
     * Null until markShared sets it.
     */
    @Column(name = "SHAREDAT")
    Instant sharedAt;

    /**
     * Null until markAccessible sets it.
     */
    @Column(name = "MADEACCESSIBLEAT")
    Instant madeAccessibleAt;

    @Column(name = "PARENTID", nullable = false)
    UUID parentId;

    @Column(name = "CONTAININGDATAROOM", nullable = false)
    UUID containingDataroom;

    /**
     * All versions of one file share this id, and FILEVERSION orders them. The repository treats
     * the highest shared or accessible version as the latest.
     */
    @Column(name = "FILEVERSIONSETID", nullable = false)
    UUID fileVersionSetId;

    @Column(name = "FILEVERSION", nullable = false)
    int fileVersion;

    /**
     * A new file starts intended for sharing, at the time of the event.
     */
    FileDatabaseEntity(final FileWasIntendedForSharing fileWasIntendedForSharing) {
        this.fileId = fileWasIntendedForSharing.getFileId();
        this.name = fileWasIntendedForSharing.getName().getName();
        this.fileSize = fileWasIntendedForSharing.getTransferSize().getSizeInByte();
        this.sharer = fileWasIntendedForSharing.getSharerId();
        this.state = FileState.INTENDED_FOR_SHARING;
        // This time is what the deletion, version expiry and abandoned-upload jobs measure a
        // file's age from.
        this.intendedSharingAt = fileWasIntendedForSharing.getWhen().getTime();
        this.fileSystemLastModified = fileWasIntendedForSharing.getFileSystemLastModified().getTime();
        this.parentId = fileWasIntendedForSharing.getParentId();
        this.containingDataroom = fileWasIntendedForSharing.getInDataroomId();
        this.fileVersionSetId = fileWasIntendedForSharing.getFileVersionSetId();
        this.fileVersion = fileWasIntendedForSharing.getFileVersion();
    }

    /**
     * An uploaded file waits for the review of its content.
     */
    void markUploaded() {
        this.state = FileState.UPLOADED;
        this.reviewResult = ReviewResult.INTENDED_FOR_REVIEW;
    }

    /**
     * The time comes from the FileShared event, not from the clock at saving.
     */
    void markShared(final Instant sharedAt) {
        this.state = FileState.SHARED;
        this.sharedAt = sharedAt;
    }

    void markAccessible(final Instant madeAccessibleAt) {
        this.state = FileState.ACCESSIBLE;
        this.madeAccessibleAt = madeAccessibleAt;
    }

    /**
     * Changes only the ReviewResult and leaves the state as it is.
     */
    void setReviewResult(final ReviewResult reviewResult) {
        this.reviewResult = reviewResult;
    }
}

/*
 * JPA mapping of one row in ASSIGNEDACCESSROLEDATABASEENTITY. A row holds one role given to one
 * user in one dataroom, optionally narrowed to a folder, together with who assigned it and when.
 * The database generates the id on insert, and Lombok supplies private fields and getters. The
 * protected no-args constructor serves JPA, while code in this package creates rows through the
 * package-private constructor.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;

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
 * One access role of one user. FORFOLDERID is null for a role on the whole dataroom. The reports
 * read FORDATAROOMID, TOSECUTRANSFERUSERID and ACCESSROLENAME with native SQL.
 */
@Entity
@Table(name = "ASSIGNEDACCESSROLEDATABASEENTITY")
@Getter
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class AssignedAccessRoleDatabaseEntity {

    /**
     * With IDENTITY the primitive id stays 0 until the row has been inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @Column(name = "TOSECUTRANSFERUSERID", nullable = false)
    UUID toSecutransferUserId;

    @Column(name = "FORDATAROOMID", nullable = false)
    UUID forDataroomId;

    /**
     * This is the only nullable column. The repository treats null as a role on the whole
     * dataroom.
     */
    @Column(name = "FORFOLDERID")
    UUID forFolderId;

    /**
     * STRING stores the constant name, so renaming an AccessRoleName constant breaks existing
     * rows, while reordering the constants does not.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "ACCESSROLENAME", nullable = false)
    AccessRoleName accessRoleName;

    @Column(name = "ASSIGNEDBYSECUTRANSFERUSERID", nullable = false)
    UUID assignedBySecutransferUserId;

    @Column(name = "ASSIGNEDAT", nullable = false)
    Instant assignedAt;

    /**
     * A role on the whole dataroom.
     */
    AssignedAccessRoleDatabaseEntity(final UUID toSecutransferUserId,
                                     final UUID forDataroomId,
                                     final AccessRoleName accessRoleName,
                                     final UUID assignedBySecutransferUserId,
                                     final Instant assignedAt) {
        // forFolderId is left null, so every row built through this constructor is dataroom-wide.
        this.toSecutransferUserId = toSecutransferUserId;
        this.forDataroomId = forDataroomId;
        this.accessRoleName = accessRoleName;
        this.assignedBySecutransferUserId = assignedBySecutransferUserId;
        this.assignedAt = assignedAt;
    }
}

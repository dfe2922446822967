package com.dravanix.dataroom.domain.folder.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * A folder row. PARENTID holds the id of the parent folder, or the dataroom id for a folder
 * directly in the dataroom. The reports join this table by FOLDERID with native SQL.
 */
@Entity
@Table(name = "FOLDERDATABASEENTITY")
@Getter
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class FolderDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @Column(name = "FOLDERID", nullable = false, unique = true)
    UUID folderId;

    @Column(name = "NAME", nullable = false)
    String name;

    @Column(name = "PARENTID", nullable = false)
    UUID parentId;

    @Column(name = "INDATAROOMID", nullable = false)
    UUID inDataroomId;
}

package com.dravanix.dataroom.domain.dataroom.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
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
 * A dataroom row. The reports read this table with native SQL, so the column names must stay.
 * The periods are counted in days; null means no period.
 */
@Entity
@Table(name = "DATAROOMDATABASEENTITY")
@Getter
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class DataroomDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @Column(name = "DATAROOMID", nullable = false, unique = true)
    UUID dataroomId;

    @Column(name = "NAME", nullable = false)
    String name;

    @Column(name = "ENCRYPTED", nullable = false)
    boolean encrypted;

    @Column(name = "CREATEDAT", nullable = false)
    Instant createdAt;

    @Column(name = "CREATEDBYSECUTRANSFERUSERID", nullable = false)
    UUID createdBySecutransferUserId;

    @Column(name = "DELETIONPERIOD")
    Integer deletionPeriod;

    @Column(name = "FILEVERSIONEXPIRATIONPERIOD")
    Integer fileVersionExpirationPeriod;
}

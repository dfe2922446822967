/*
 * Immutable domain event recording that one user gave another user access to an encrypted
 * dataroom. It stores raw UUIDs taken from the typed ids. Instances come only from now, which
 * stamps the current time.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user granted another user access to the files of an end-to-end encrypted dataroom.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class DataroomAccessGranted implements DomainEvent {

    /**
     * Because this field is initialized here, Lombok leaves it out of the constructor, and each
     * instance draws its own random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID userWhoGrantedAccess;

    @NonNull
    UUID userWhoGotAccess;

    @NonNull
    FileSystemCompatibleName dataroomName;

    @NonNull
    UUID dataroomId;

    public static DataroomAccessGranted now(final SecutransferUserId userWhoGrantedAccess,
                                            final SecutransferUserId userWhoGotAccess,
                                            final FileSystemCompatibleName dataroomName,
                                            final DataroomId dataroomId) {
        return new DataroomAccessGranted(UniformPreciseTime.now(), userWhoGrantedAccess.getId(),
                userWhoGotAccess.getId(), dataroomName, dataroomId.getId());
    }

    /**
     * The aggregate is the dataroom, so its id is returned rather than either user's.
     */
    public UUID getAggregateId() {
        return dataroomId;
    }
}

package com.dravanix.dataroom.domain.dataroom.model;

import static lombok.AccessLevel.PRIVATE;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

/**
 * Identifies a dataroom. Equal ids are equal values, so it can be used as a map key.
 */
@Value
@RequiredArgsConstructor(access = PRIVATE)
public class DataroomId {

    @NonNull
    UUID id;

    public static DataroomId from(final UUID id) {
        return new DataroomId(id);
    }
}

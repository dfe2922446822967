package com.dravanix.dataroom.domain.filecontent.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * An amount of storage in bytes, as reported by the storage usage figures.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ByteSize {

    long sizeInByte;

    public static ByteSize from(final long sizeInByte) {
        return new ByteSize(sizeInByte);
    }
}

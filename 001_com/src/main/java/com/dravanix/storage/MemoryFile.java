package com.dravanix.storage;

import java.io.IOException;
import java.io.InputStream;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.io.IOUtils;

/**
 * Wrapper representing a file base resource, that holds its data and size alltogether in memory.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@SuppressWarnings("java:S2160")
class MemoryFile {

    private byte[] data;
    private long size;

    MemoryFile(InputStream data, long size) throws IOException {
        this.data = IOUtils.toByteArray(data);
        this.size = size;
    }

}

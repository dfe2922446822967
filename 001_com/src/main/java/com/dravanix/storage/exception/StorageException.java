package com.dravanix.storage.exception;

import java.io.IOException;

/**
 * Base of the failures of a storage: allocating, writing, committing, reading or deleting
 * content.
 */
public class StorageException extends IOException {

    private static final long serialVersionUID = 1L;

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}

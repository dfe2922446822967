/*
 * Turns a queue of file nodes into a one-pass sequence of storage input streams, opening each one
 * on demand with the shared storage manager.
 */
package com.dravanix.server.manager.share;

import com.dravanix.model.IFileNode;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.storage.StorageInputStream;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class StorageInputStreamIterator implements Iterator<StorageInputStream> {

    private final Queue<IFileNode> fileNodes;
    private final IStorageManager storageManager;

    @Override
    public boolean hasNext() {
        return !fileNodes.isEmpty();
    }

    @Override
    public StorageInputStream next() {
        // poll removes the node, so iteration drains the caller's queue and a second pass finds it
        // empty.
        IFileNode node = fileNodes.poll();
        if (node == null) {
            throw new NoSuchElementException("No more file nodes referenced");
        }
        return new StorageInputStream(node, storageManager);
    }
    
}

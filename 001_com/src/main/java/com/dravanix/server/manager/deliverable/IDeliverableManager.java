/*
 * Contract for releasing the storage held by a file node's segments.
 */
package com.dravanix.server.manager.deliverable;

import com.dravanix.model.IFileNode;

public interface IDeliverableManager {

    void deleteStorageForFile(IFileNode fileNode);

}

package com.dravanix.info;

import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.util.List;

/**
 * Read-only view of a share with its size, file count and top level nodes.
 */
public interface IShareInfo {

    IShare getShare();

    long getTotalSize();

    long getFileCount();

    String getCreatedDateStringRepresentation();

    List<INode> getChildren();
}

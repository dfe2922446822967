package com.dravanix.model;

/**
 * A folder node.
 */
public interface IFolder extends INode {
}

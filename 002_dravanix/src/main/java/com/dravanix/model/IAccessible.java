package com.dravanix.model;

/**
 * Something that access descriptors grant access to (a message or a file).
 */
public interface IAccessible extends IEntity {
}

package com.dravanix.model;

/**
 * Anything identified by a uuid.
 */
public interface IUUIDAware {

    String getUuid();
}

package com.dravanix.info;

/**
 * Read-only view of a web session.
 */
public interface ISessionInfo {
}

package com.dravanix.info;

/**
 * Read-only view of the activity of a user.
 */
public interface IUserActivityInfo {
}

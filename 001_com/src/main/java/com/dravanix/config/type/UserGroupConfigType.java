package com.dravanix.config.type;

/**
 * A String[] of user group UUIDs. Older values may still hold group names; they are replaced by
 * UUIDs at startup.
 */
public class UserGroupConfigType extends StringArrayConfigType {

    private static final long serialVersionUID = -3157245069734508016L;
}

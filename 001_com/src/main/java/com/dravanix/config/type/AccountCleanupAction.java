package com.dravanix.config.type;

/**
 * What the group based account cleanup does with an account once its period has passed. The
 * names are the stored values of "dravanix.account.cleanup.type".
 */
public enum AccountCleanupAction {
    DISABLE,
    DELETE
}

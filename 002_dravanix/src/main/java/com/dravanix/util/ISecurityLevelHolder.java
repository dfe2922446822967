package com.dravanix.util;

/**
 * Knows which security levels (0, 10, 20 and 30) are allowed.
 */
public interface ISecurityLevelHolder {

    boolean isSecurityLevelAllowed(int securityLevel);
}

/*
 * Fits passwords to a fixed length.
 */
package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class PasswordUtil {

    /**
     * Truncates, then right-pads with '0': length 5 turns "abc" into "abc00" and "abcdefg" into
     * "abcde".
     */
    public static String preparePasswordLength(final String password, final int length) {
        return StringUtils.rightPad(StringUtils.left(password, length), length, '0');
    }
}

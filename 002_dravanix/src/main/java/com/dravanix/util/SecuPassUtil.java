package com.dravanix.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Helpers for the SecuPass key material that clients store on the user.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class SecuPassUtil {

    /**
     * The version prefix that clients put in front of the encrypted private key: "{SecuPass_v2}...".
     */
    private static final Pattern VERSION_PREFIX = Pattern.compile("^\\{SecuPass_v\\d+}");

    /**
     * Key material without a version prefix stems from the first SecuPass version.
     */
    private static final String UNMARKED_VERSION = "{SecuPass_v1}";

    /**
     * The version prefix of the encrypted private key, "{SecuPass_v1}" for a key without one.
     */
    public static String extractVersionFromEncryptedPrivateKey(final String encryptedPrivateKey) {
        final Matcher prefix = VERSION_PREFIX.matcher(encryptedPrivateKey);
        return prefix.find() ? prefix.group() : UNMARKED_VERSION;
    }
}

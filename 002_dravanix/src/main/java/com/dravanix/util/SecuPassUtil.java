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
     * The version of the encrypted private key when it is kept as JSON: {"version": 3, ...}.
     */
    private static final Pattern JSON_VERSION = Pattern.compile("\"version\"\\s*:\\s*\"?([A-Za-z0-9._-]+)\"?");

    /**
     * The version of the encrypted private key when it is kept as text with a version prefix:
     * "v3:...", "3$...".
     */
    private static final Pattern PREFIX_VERSION = Pattern.compile("^[vV]?(\\d+)[:$]");

    /**
     * Key material without a version mark stems from the first SecuPass version.
     */
    private static final String UNMARKED_VERSION = "1";

    /**
     * The version that the client wrote into the encrypted private key, "1" for a key without a
     * version mark.
     */
    public static String extractVersionFromEncryptedPrivateKey(final String encryptedPrivateKey) {
        final String key = encryptedPrivateKey.trim();
        if (key.startsWith("{")) {
            final Matcher json = JSON_VERSION.matcher(key);
            if (json.find()) {
                return json.group(1);
            }
        }
        final Matcher prefix = PREFIX_VERSION.matcher(key);
        return prefix.find() ? prefix.group(1) : UNMARKED_VERSION;
    }
}

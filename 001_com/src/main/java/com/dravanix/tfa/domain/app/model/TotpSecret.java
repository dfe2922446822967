package com.dravanix.tfa.domain.app.model;

import java.security.SecureRandom;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.Value;

import org.apache.commons.codec.binary.Base32;

/**
 * The secret a user's authenticator app shares with the server, in the unpadded Base32 form that
 * authenticator apps read. Its text never shows in toString.
 */
@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class TotpSecret {

    /**
     * 160 bits, the secret length RFC 4226 recommends for HMAC-SHA1.
     */
    static final int SECRET_LENGTH_IN_BYTES = 20;

    private static final SecureRandom RANDOM = new SecureRandom();

    @NonNull
    @ToString.Exclude
    String base32;

    public static TotpSecret generate() {
        final byte[] secret = new byte[SECRET_LENGTH_IN_BYTES];
        RANDOM.nextBytes(secret);
        return new TotpSecret(new Base32().encodeAsString(secret).replace("=", ""));
    }

    public static TotpSecret from(final String base32) {
        return new TotpSecret(base32);
    }

    byte[] getBytes() {
        return new Base32().decode(base32);
    }
}

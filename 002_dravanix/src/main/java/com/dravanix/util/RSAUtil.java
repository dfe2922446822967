package com.dravanix.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Reads RSA keys.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class RSAUtil {

    private static final String PEM_BEGIN = "-----BEGIN PUBLIC KEY-----";
    private static final String PEM_END = "-----END PUBLIC KEY-----";

    /**
     * Reads an RSA public key in X.509 (SubjectPublicKeyInfo) form, either DER encoded or PEM
     * encoded ("-----BEGIN PUBLIC KEY-----").
     *
     * @throws IOException if there is no stream or it cannot be read
     * @throws IllegalArgumentException if the content is no RSA public key
     */
    public static PublicKey readPublicKey(final InputStream stream) throws IOException {
        if (stream == null) {
            throw new IOException("No public key given");
        }
        byte[] encoded = stream.readAllBytes();
        final String text = new String(encoded, StandardCharsets.US_ASCII);
        if (text.contains(PEM_BEGIN)) {
            final int begin = text.indexOf(PEM_BEGIN) + PEM_BEGIN.length();
            final int end = text.indexOf(PEM_END, begin);
            if (end < 0) {
                throw new IllegalArgumentException("PEM public key has no end marker");
            }
            encoded = Base64.getMimeDecoder().decode(text.substring(begin, end));
        }
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Not an RSA public key", e);
        }
    }
}

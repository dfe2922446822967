package com.dravanix.tfa.domain.app.model;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Time-based one-time passwords after RFC 6238: the HOTP value (RFC 4226) of the number of whole
 * periods since the epoch.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class Totp {

    private static final int[] POWERS_OF_TEN = {1, 10, 100, 1_000, 10_000, 100_000, 1_000_000, 10_000_000, 100_000_000};

    @NonNull
    private final TotpConfiguration configuration;

    public static Totp with(final TotpConfiguration configuration) {
        return new Totp(configuration);
    }

    /**
     * True when the code is the one of the period of the given time or of a period within the
     * configured delay window around it. Codes are compared in constant time.
     */
    public boolean isValid(final TotpSecret secret, final String code, final Instant at) {
        if (StringUtils.isBlank(code) || code.length() != configuration.getDigits()) {
            return false;
        }
        final long counter = at.getEpochSecond() / configuration.getPeriod();
        final byte[] given = code.getBytes(StandardCharsets.US_ASCII);
        boolean valid = false;
        for (long offset = -configuration.getDelayWindow(); offset <= configuration.getDelayWindow(); offset++) {
            final byte[] expected = generate(secret, counter + offset).getBytes(StandardCharsets.US_ASCII);
            valid |= MessageDigest.isEqual(expected, given);
        }
        return valid;
    }

    /**
     * The code of the period with the given number, left-padded with zeros to the configured
     * number of digits.
     */
    String generate(final TotpSecret secret, final long counter) {
        final byte[] hash = hmac(secret.getBytes(), ByteBuffer.allocate(Long.BYTES).putLong(counter).array());
        // dynamic truncation (RFC 4226, 5.3)
        final int offset = hash[hash.length - 1] & 0x0f;
        final int binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);
        final int otp = binary % POWERS_OF_TEN[configuration.getDigits()];
        return StringUtils.leftPad(Integer.toString(otp), configuration.getDigits(), '0');
    }

    private byte[] hmac(final byte[] key, final byte[] message) {
        try {
            final Mac mac = Mac.getInstance(configuration.getHmacAlgorithm());
            mac.init(new SecretKeySpec(key, configuration.getHmacAlgorithm()));
            return mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("TOTP algorithm %s is not available".formatted(configuration.getAlgorithm()), e);
        }
    }
}

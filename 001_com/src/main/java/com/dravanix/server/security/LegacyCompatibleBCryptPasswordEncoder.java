package com.dravanix.server.security;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.util.HashUtil;

import java.security.MessageDigest;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.codec.Utf8;
import org.springframework.stereotype.Component;

/**
 * This class extends the {@link BCryptPasswordEncoder} class with a legacy password encoder. Encoded passwords that
 * are not BCrypt hashes are matched against a salted SHA-512 legacy hash.
 * <p>
 * The legacy hashes are compared using {@link Utf8#encode(CharSequence)} and
 * {@link MessageDigest#isEqual(byte[], byte[])}, which should take the same time for anything, regardless of the
 * string content.
 */
@Component("passwordEncoder")
@Log4j2
public class LegacyCompatibleBCryptPasswordEncoder extends BCryptPasswordEncoder {

    /**
     * The algorithm used for legacy password hashes.
     */
    protected static final String LEGACY_HASH_ALGORITHM = "SHA-512";

    /**
     * Number of iterations used for legacy password hashes.
     */
    protected static final int LEGACY_HASH_ITERATIONS = 1024;

    private final IConfigManager configManager;

    /**
     * super must come first, so the work factor is checked after it. A value below 12 stops the
     * bean from being created.
     */
    public LegacyCompatibleBCryptPasswordEncoder(final IConfigManager configManager, @Value("${dravanix.bcrypt.work.factor}") final int workFactor) {
        super(workFactor);
        this.configManager = configManager;
        if (workFactor < 12) {
            throw new IllegalArgumentException("Given BCrypt work factor must be greater or equal to 12!");
        }
    }

    // null is treated as an empty string
    private static byte[] bytesUtf8(String s) {
        if (s == null) {
            return new byte[0];
        }
        return Utf8.encode(s);
    }

    /**
     * Checks two strings for equality by converting them to UTF-8 bytes and comparing them with a method that takes a
     * constant amount of time, unlike {@link String#equals(Object)}. This defeats possible timing attacks.
     *
     * @param firstString  first string
     * @param secondString second string
     * @return <code>true</code> if both given strings have the same UTF-8 bytes, <code>null</code> counting as empty
     */
    @SuppressWarnings("squid:S2141")
    protected boolean constantTimeEquals(String firstString, String secondString) {

        // Null counts as empty, so null and "" compare as equal.
        final byte[] firstBytes = bytesUtf8(firstString);
        final byte[] secondBytes = bytesUtf8(secondString);

        // Early out for differnt length of bytes, which is inherently not constant time
        if (firstBytes.length != secondBytes.length) {
            return false;
        }

        // Constant time comparison of the bytes
        return MessageDigest.isEqual(firstBytes, secondBytes);
    }

    /**
     * A null sequence becomes the string "null".
     */
    protected String convertToString(CharSequence charSequence) {
        return String.valueOf(charSequence);
    }

    protected boolean isBCryptHash(String encodedPassword) {
        // Check if password uses BCrypt algorithm prefix
        return HashUtil.isBCryptHash(encodedPassword);
    }

    /**
     * The salt is read from config on every call. Changing the salt, the algorithm or the
     * iteration count makes every stored legacy hash fail to match.
     */
    protected String legacyEncode(CharSequence rawPassword) {
        final String salt = configManager.findValueString("dravanix.hash.salt");
        return HashUtil.hashPassword(convertToString(rawPassword), salt, LEGACY_HASH_ALGORITHM, LEGACY_HASH_ITERATIONS);
    }

    /**
     * Logged at info on every legacy match.
     */
    protected void logLegacyEncodingAndMatchingOfPassword() {
        log.info("Encoding and matching password using {}", getClass().getSimpleName());
    }

    /**
     * Matches BCrypt hashes using {@link BCryptPasswordEncoder} and all other encoded passwords against the legacy
     * hash of the raw password.
     *
     * @param rawPassword     the raw password to check
     * @param encodedPassword the encoded hashed password to check
     * @return <code>true</code> if the given raw password matches the encoded password, <code>false</code> otherwise.
     */
    @Override
    public boolean matches(CharSequence rawPassword, String encodedPassword) {
        // Check if password uses BCrypt algorithm prefix
        if (isBCryptHash(encodedPassword)) {
            // Default behaviour using the BCrypt checkpw method
            return superMatches(rawPassword, encodedPassword);
        }
        // Create new hash from given password and compare it directly to the stored hash.

        logLegacyEncodingAndMatchingOfPassword();

        // Every encoded value that is not BCrypt takes this path, including null and empty ones.
        final String hashedPassword = legacyEncode(rawPassword);
        return constantTimeEquals(hashedPassword, encodedPassword);
    }

    /**
     * A separate method so that subclasses and tests can replace the BCrypt check.
     */
    protected boolean superMatches(CharSequence rawPassword, String encodedPassword) {
        return super.matches(rawPassword, encodedPassword);
    }
}

package com.dravanix.util;

import com.dravanix.exception.CryptoRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Hashes as lower case hex strings. A hash may carry its algorithm as prefix, for example
 * "{MD5}9e107d9d372bb6826bd81d3542a419d6".
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class HashUtil {

    private static final Pattern HASH_TYPE_PATTERN = Pattern.compile("^\\{([^}]+)}");

    private static final Pattern BCRYPT_PATTERN = Pattern.compile("^\\$2[abxy]?\\$\\d{2}\\$[./A-Za-z0-9]{53}$");

    private static final int BUFFER_SIZE = 8192;

    public static String createMD5(final String text) {
        return createHash(text, "MD5");
    }

    public static String createMD5(final byte[] bytes) {
        return HexFormat.of().formatHex(digest("MD5").digest(bytes));
    }

    public static String createMD5(final Path file) throws IOException {
        return hashFile(file, "MD5");
    }

    public static String createSHA512(final String text) {
        return createHash(text, "SHA-512");
    }

    /**
     * Hash of the UTF-8 bytes of the text.
     */
    public static String createHash(final String text, final String algorithm) {
        return HexFormat.of().formatHex(digest(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Hash of the content of the file, read as a stream.
     *
     * @throws UncheckedIOException if the file cannot be read
     */
    public static String createHash(final Path file, final String algorithm) {
        try {
            return hashFile(file, algorithm);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file + " for hashing", e);
        }
    }

    private static String hashFile(final Path file, final String algorithm) throws IOException {
        final MessageDigest messageDigest = digest(algorithm);
        try (InputStream stream = Files.newInputStream(file)) {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, read);
            }
        }
        return HexFormat.of().formatHex(messageDigest.digest());
    }

    /**
     * Hash of a two factor authentication code, so that the code itself is never stored.
     */
    public static String hashTfaCode(final String code, final String algorithm) {
        return createHash(code, algorithm);
    }

    /**
     * Salted and iterated hash of a password: the digest of salt and password is hashed again
     * until iterations digests were made.
     */
    public static String hashPassword(final String password, final String salt, final String algorithm,
                                      final int iterations) {
        final MessageDigest messageDigest = digest(algorithm);
        if (salt != null) {
            messageDigest.update(salt.getBytes(StandardCharsets.UTF_8));
        }
        byte[] hash = messageDigest.digest(password.getBytes(StandardCharsets.UTF_8));
        for (int i = 1; i < iterations; i++) {
            hash = messageDigest.digest(hash);
        }
        return HexFormat.of().formatHex(hash);
    }

    public static boolean isBCryptHash(final String encodedPassword) {
        return encodedPassword != null && BCRYPT_PATTERN.matcher(encodedPassword).matches();
    }

    /**
     * Prefixes the hash with its algorithm: "abc" and "MD5" give "{MD5}abc".
     */
    public static String addHashType(final String hash, final String algorithm) {
        return "{" + algorithm + "}" + hash;
    }

    /**
     * The algorithm prefix of the hash, null if it has none.
     */
    public static String getHashType(final String hash) {
        if (hash == null) {
            return null;
        }
        final Matcher matcher = HASH_TYPE_PATTERN.matcher(hash);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static MessageDigest digest(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoRuntimeException("Hash algorithm " + algorithm + " is not available", e);
        }
    }
}

package com.dravanix.util;

import com.dravanix.exception.CryptoRuntimeException;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers. Obtain the shared instance with {@link #getInstance()}.
 */
public final class CryptoUtil {

    private static final String AES = "AES";

    /**
     * Transformation of messages: AES in GCM mode with a random 12 byte IV per message.
     */
    private static final String MESSAGE_TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_LENGTH_BITS = 128;

    /**
     * Transformation of texts encrypted with the static IV, such as server home reports.
     */
    private static final String STATIC_IV_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * The static IV: 16 zero bytes.
     */
    private static final byte[] STATIC_IV = new byte[16];

    private static final CryptoUtil INSTANCE = new CryptoUtil();

    private final SecureRandom secureRandom = new SecureRandom();

    private CryptoUtil() {
    }

    public static CryptoUtil getInstance() {
        return INSTANCE;
    }

    public static byte[] decodeFromBase64(final String base64) {
        return Base64.getDecoder().decode(base64.trim());
    }

    /**
     * The AES key whose raw bytes are given in Base64.
     */
    public static SecretKey convertAesKeyStringToSecretKey(final String base64EncodedKey) {
        return new SecretKeySpec(decodeFromBase64(base64EncodedKey), AES);
    }

    public SecureRandom createSecureRandom() {
        return new SecureRandom();
    }

    /**
     * A new random AES key of the given size in bits (128, 192 or 256).
     */
    public SecretKey generateRandomAESKey(final int keySize) {
        try {
            final KeyGenerator generator = KeyGenerator.getInstance(AES);
            generator.init(keySize, secureRandom);
            return generator.generateKey();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoRuntimeException("Could not generate AES key of " + keySize + " bits", e);
        }
    }

    public SecretKeySpec createAESKeyFromBytes(final byte[] keyBytes) {
        return new SecretKeySpec(keyBytes, AES);
    }

    /**
     * Encrypts the message with AES-GCM and returns IV and cipher text as URL safe Base64.
     */
    public String encryptMessage(final String message, final SecretKey key, final String charsetName) {
        try {
            final byte[] iv = new byte[GCM_IV_LENGTH];
            secureRandom.nextBytes(iv);
            final Cipher cipher = Cipher.getInstance(MESSAGE_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv));
            final byte[] cipherText = cipher.doFinal(message.getBytes(Charset.forName(charsetName)));
            final byte[] ivAndCipherText = ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array();
            return Base64.getUrlEncoder().withoutPadding().encodeToString(ivAndCipherText);
        } catch (GeneralSecurityException e) {
            throw new CryptoRuntimeException("Could not encrypt message", e);
        }
    }

    /**
     * Decrypts a message made by {@link #encryptMessage(String, SecretKey, String)}.
     *
     * @throws CryptoRuntimeException if the message was not encrypted with this key or was changed
     */
    public String decryptMessage(final String encryptedMessage, final SecretKey key, final Charset charset) {
        try {
            final byte[] ivAndCipherText = Base64.getUrlDecoder().decode(encryptedMessage);
            if (ivAndCipherText.length <= GCM_IV_LENGTH) {
                throw new CryptoRuntimeException("Encrypted message is too short");
            }
            final Cipher cipher = Cipher.getInstance(MESSAGE_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_LENGTH_BITS, ivAndCipherText, 0, GCM_IV_LENGTH));
            final byte[] plain = cipher.doFinal(ivAndCipherText, GCM_IV_LENGTH, ivAndCipherText.length - GCM_IV_LENGTH);
            return new String(plain, charset);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoRuntimeException("Could not decrypt message", e);
        }
    }

    /**
     * Decrypts Base64 encoded AES-CBC cipher text that was encrypted with the static IV.
     *
     * @param base64CipherText the Base64 text as bytes
     */
    public byte[] decryptWithAESAndStaticIV(final SecretKeySpec key, final byte[] base64CipherText) {
        try {
            final Cipher cipher = Cipher.getInstance(STATIC_IV_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(STATIC_IV));
            return cipher.doFinal(Base64.getMimeDecoder().decode(base64CipherText));
        } catch (GeneralSecurityException e) {
            throw new CryptoRuntimeException("Could not decrypt with static IV", e);
        }
    }
}

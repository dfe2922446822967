package com.dravanix.crypto.aes;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stream that encrypts or decrypts the wrapped stream with AES in CBC mode and PKCS5 padding while
 * it is read.
 */
public class AesCbcPkcs5PaddingInputStream extends CipherInputStream {

    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private AesCbcPkcs5PaddingInputStream(InputStream input, Cipher cipher) {
        super(input, cipher);
    }

    /**
     * Builds the stream.
     *
     * @param input the plain text (to encrypt) or the cipher text (to decrypt)
     * @param mode {@link Cipher#ENCRYPT_MODE} or {@link Cipher#DECRYPT_MODE}
     * @param key the AES key
     * @param iv the 16 byte initialization vector
     * @return the stream of the encrypted or decrypted content
     * @throws IOException if the cipher cannot be initialized with the key and the iv
     */
    public static AesCbcPkcs5PaddingInputStream build(InputStream input, int mode, SecretKey key, byte[] iv) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key, new IvParameterSpec(iv));
            return new AesCbcPkcs5PaddingInputStream(input, cipher);
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not initialize cipher " + TRANSFORMATION, e);
        }
    }
}

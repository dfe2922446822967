package com.dravanix.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Command line tool that decrypts a home report text with a given AES key.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class HomeReportUtil {

    /**
     * Decrypts the given text with the given Base64 encoded AES key and prints the result.
     *
     * @param args the Base64 encoded AES key and the encrypted text
     */
    public static void main(String[] args) {

        // Needs exactly two arguments, the key and the text; anything else prints usage and exits
        // with status -1.
        if (args.length != 2) {
            System.out.println("Usage: HomeReportUtil base64EncodedAESKey encryptedText");
            System.exit(-1);
        }

        String base64EncodedAESKey = args[0];
        String encryptedText = args[1];
        byte[] aesKeyBytes = CryptoUtil.decodeFromBase64(base64EncodedAESKey);

        SecretKeySpec secretKeySpec = CryptoUtil.getInstance().createAESKeyFromBytes(aesKeyBytes);
        // The text's UTF-8 bytes are passed directly, with no Base64 decoding applied here.
        byte[] decryptedStringBytes = CryptoUtil.getInstance().decryptWithAESAndStaticIV(secretKeySpec, encryptedText.getBytes(StandardCharsets.UTF_8));

        String decryptedString = new String(decryptedStringBytes, StandardCharsets.UTF_8);

        System.out.println(decryptedString);
    }
}

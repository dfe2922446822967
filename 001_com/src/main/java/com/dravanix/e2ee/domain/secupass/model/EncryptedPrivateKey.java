package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The private key of a SecuPass key pair, encrypted by the client. The client derives the
 * symmetric key from the SecuPass and the salt, and encrypts with the initialization vector.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class EncryptedPrivateKey {

    @NonNull
    List<Byte> encryptedKey;

    @NonNull
    Encryption encryption;

    /**
     * Each of the three byte sequences must be present and non-empty, or the matching validation
     * error is returned. The lists are copied, so later changes of the arguments do not leak in.
     */
    public static Either<SecuPassValidationError, EncryptedPrivateKey> from(final List<Byte> encryptedKey,
                                                                           final List<Byte> initializationVector,
                                                                           final List<Byte> salt) {
        if (isEmpty(encryptedKey)) {
            return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.ENCRYPTED_PRIVATE_KEY_IS_NOT_VALID));
        }
        if (isEmpty(initializationVector)) {
            return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.INITIALIZATION_VECTOR_IS_NOT_VALID));
        }
        if (isEmpty(salt)) {
            return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.SALT_IS_NOT_VALID));
        }
        return Result.success(new EncryptedPrivateKey(
                List.copyOf(encryptedKey),
                new Encryption(
                        new EncryptionParameters(List.copyOf(initializationVector)),
                        new SymmetricKeyDerivation(new KeyDerivationParameters(new Salt(List.copyOf(salt)))))));
    }

    private static boolean isEmpty(final List<Byte> bytes) {
        return bytes == null || bytes.isEmpty() || bytes.stream().anyMatch(Objects::isNull);
    }

    /**
     * How the private key was encrypted.
     */
    @Value
    public static class Encryption {
        @NonNull
        EncryptionParameters parameters;

        @NonNull
        SymmetricKeyDerivation symmetricKeyDerivation;
    }

    @Value
    public static class EncryptionParameters {
        @NonNull
        List<Byte> initializationVector;
    }

    /**
     * How the symmetric key was derived from the SecuPass.
     */
    @Value
    public static class SymmetricKeyDerivation {
        @NonNull
        KeyDerivationParameters parameters;
    }

    @Value
    public static class KeyDerivationParameters {
        @NonNull
        Salt salt;
    }

    @Value
    public static class Salt {
        @NonNull
        List<Byte> bytes;
    }
}

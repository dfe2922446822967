/*
 * Mutable JSON binding for an encrypted private key, with nested holders for the encryption
 * parameters and the key derivation parameters. toEncryptedPrivateKey checks the nesting level by
 * level. It then hands the three byte lists to EncryptedPrivateKey.from, which judges the lists
 * themselves and yields either a SecuPassValidationError or the key.
 */
package com.dravanix.e2ee.domain.secupass.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.model.EncryptedPrivateKey;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationErrorCode;

import io.vavr.control.Either;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * JSON input of an encrypted private key. Its nesting follows {@link EncryptedPrivateKey}; every
 * byte sequence is an array of numbers.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EncryptedPrivateKeyInput {

    private List<Byte> encryptedKey;

    private EncryptionInput encryption;

    /**
     * A missing part of the nesting fails like an empty byte sequence at that place.
     */
    public Either<SecuPassValidationError, EncryptedPrivateKey> toEncryptedPrivateKey() {
        // A missing encryption or a missing parameters holder leaves no initialization vector to
        // read, so it fails as an invalid initialization vector.
        if (encryption == null || encryption.getParameters() == null) {
            return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.INITIALIZATION_VECTOR_IS_NOT_VALID));
        }
        // Checked only after the parameters, so input missing both reports the initialization
        // vector error first.
        if (encryption.getSymmetricKeyDerivation() == null || encryption.getSymmetricKeyDerivation().getParameters() == null) {
            return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.SALT_IS_NOT_VALID));
        }
        // Null byte lists inside present holders, such as a missing encryptedKey or salt, are
        // passed on unchanged for from to judge.
        return EncryptedPrivateKey.from(
                encryptedKey,
                encryption.getParameters().getInitializationVector(),
                encryption.getSymmetricKeyDerivation().getParameters().getSalt());
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EncryptionInput {
        private EncryptionParametersInput parameters;
        private SymmetricKeyDerivationInput symmetricKeyDerivation;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EncryptionParametersInput {
        private List<Byte> initializationVector;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SymmetricKeyDerivationInput {
        private KeyDerivationParametersInput parameters;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class KeyDerivationParametersInput {
        private List<Byte> salt;
    }
}

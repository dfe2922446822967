/*
 * Maps the JSON body of a SecuPass registration onto the domain SecuPass. The nested encrypted
 * private key is converted first, and if that fails its validation error is returned unchanged.
 * Otherwise SecuPass.from builds the result from the public key, the converted private key and the
 * algorithm name.
 */
package com.dravanix.e2ee.domain.secupass.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.model.SecuPass;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * JSON input of a SecuPass: the client-generated key pair with its encrypted private key.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SecuPassInput {

    /**
     * Bytes arrive as a JSON number array and are passed to SecuPass.from as they are, including
     * null.
     */
    private List<Byte> publicKey;

    private EncryptedPrivateKeyInput encryptedPrivateKey;

    private String keyPairGenerationAlgorithm;

    /**
     * Builds the SecuPass of the given user from this input.
     */
    public Either<SecuPassValidationError, SecuPass> toSecuPass(final SecutransferUserId secutransferUserId) {
        // A missing nested object would throw on the next line, so it is reported as
        // ENCRYPTED_PRIVATE_KEY_IS_NOT_VALID instead.
        if (encryptedPrivateKey == null) {
            return Result.fail(SecuPassValidationError.from(SecuPassValidationErrorCode.ENCRYPTED_PRIVATE_KEY_IS_NOT_VALID));
        }
        final var privateKey = encryptedPrivateKey.toEncryptedPrivateKey();
        if (Result.hasFailed(privateKey)) {
            return Result.fail(Result.getFailure(privateKey));
        }
        return SecuPass.from(secutransferUserId, publicKey, Result.getSuccess(privateKey), keyPairGenerationAlgorithm);
    }
}

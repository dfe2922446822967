/*
 * Turns the three text fields of a version 2 SecuPass into value objects and combines them into a
 * SecuPassV2 for the given user. The public key, the encrypted private key and the salt are parsed
 * in that order. For example, an input with both a bad public key and a bad salt reports only the
 * public-key error, and the salt is never parsed.
 */
package com.dravanix.e2ee.domain.secupass.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationError;
import com.dravanix.e2ee.domain.secupass.modelv2.EncryptedPrivateKeyV2;
import com.dravanix.e2ee.domain.secupass.modelv2.PublicKeyV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SaltV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SecuPassV2;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * JSON input of a version 2 SecuPass, in the text forms kept on the user.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SecuPassV2Input {

    /**
     * Parsed by PublicKeyV2.from, and null is handed straight to that parser.
     */
    private String publicKey;

    private String encryptedPrivateKey;

    private String salt;

    /**
     * Builds the version 2 SecuPass of the given user from this input. The first invalid part
     * decides the error.
     */
    public Either<SecuPassValidationError, SecuPassV2> toSecuPassV2(final SecutransferUserId secutransferUserId) {
        final var publicKeyV2 = PublicKeyV2.from(publicKey);
        if (Result.hasFailed(publicKeyV2)) {
            return Result.fail(Result.getFailure(publicKeyV2));
        }
        final var encryptedPrivateKeyV2 = EncryptedPrivateKeyV2.from(encryptedPrivateKey);
        if (Result.hasFailed(encryptedPrivateKeyV2)) {
            return Result.fail(Result.getFailure(encryptedPrivateKeyV2));
        }
        final var saltV2 = SaltV2.from(salt);
        if (Result.hasFailed(saltV2)) {
            return Result.fail(Result.getFailure(saltV2));
        }
        // Reached only when all three parts parsed. SecuPassV2.from returns the object directly
        // rather than an Either, so it is wrapped as a success here.
        return Result.success(SecuPassV2.from(secutransferUserId,
                Result.getSuccess(publicKeyV2),
                Result.getSuccess(encryptedPrivateKeyV2),
                Result.getSuccess(saltV2)));
    }
}

/*
 * Validation error codes for malformed SecuPass input, each exposing a dotted string through
 * getErrorCode().
 */
package com.dravanix.e2ee.domain.secupass.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SecuPassValidationErrorCode implements SecuPassErrorCode {

    /**
     * The string is the code returned by getErrorCode().
     */
    USER_ID_IS_NOT_VALID("user.id.is.not.valid"),
    EMAIL_ADDRESS_IS_NOT_VALID("email.address.is.not.valid"),
    SECU_PASS_IS_MISSING("secupass.is.missing"),
    SECU_PASS_V2_IS_MISSING("secupass.v2.is.missing"),
    PUBLIC_KEY_IS_NOT_VALID("public.key.is.not.valid"),
    /**
     * SecuPassInput also uses this when the nested encrypted key is absent, and
     * EncryptedPrivateKey.from uses it for a null, empty or null-containing key list.
     */
    ENCRYPTED_PRIVATE_KEY_IS_NOT_VALID("encrypted.private.key.is.not.valid"),
    /**
     * Like SALT_IS_NOT_VALID below, this comes from EncryptedPrivateKey.from, which checks the key
     * before the IV and the IV before the salt.
     */
    INITIALIZATION_VECTOR_IS_NOT_VALID("initialization.vector.is.not.valid"),
    SALT_IS_NOT_VALID("salt.is.not.valid"),
    KEY_PAIR_GENERATION_ALGORITHM_IS_NOT_VALID("key.pair.generation.algorithm.is.not.valid");

    private final String errorCode;
}

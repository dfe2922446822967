/*
 * Holds a key pair as three strings on top of the inherited ObjectREST fields, with
 * Lombok-generated constructors and accessors.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXKeyPair;

/**
 * Equality and hashing cover the inherited fields as well as these three.
 */
@lombok.EqualsAndHashCode(callSuper = true)
@lombok.ToString
@lombok.AllArgsConstructor
@lombok.NoArgsConstructor
@lombok.Getter
@lombok.Setter
public class KeyPairREST extends ObjectREST implements DRAVANIXKeyPair {

    private String publicKey;
    private String encryptedPrivateKey;
    private String salt;

}

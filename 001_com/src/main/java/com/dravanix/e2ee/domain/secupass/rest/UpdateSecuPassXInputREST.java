/*
 * Binds the update request body's three key fields by their JSON names; the update endpoint
 * rejects the request unless all three are non-null.
 */
package com.dravanix.e2ee.domain.secupass.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravanix.e2ee.domain.secupass.application.EncryptedPrivateKeyInput;

import lombok.Getter;
import lombok.Setter;

import org.springframework.stereotype.Component;

@Component
@Getter
@Setter
public class UpdateSecuPassXInputREST {

    @JsonProperty("encryptedPrivateKeyV2")
    private String encryptedPrivateKeyV2;

    @JsonProperty("encryptedPrivateKeyV2Salt")
    private String encryptedPrivateKeyV2Salt;

    /**
     * Unlike the two v2 strings, the v3 key arrives as a structured object.
     */
    @JsonProperty("encryptedPrivateKeyV3")
    private EncryptedPrivateKeyInput encryptedPrivateKeyV3;

}

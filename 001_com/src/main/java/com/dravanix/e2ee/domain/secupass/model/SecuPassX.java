package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.e2ee.domain.secupass.modelv2.SecuPassV2;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Both SecuPasses of a user: the SecuPass and the version 2 key pair, registered and changed
 * together.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuPassX {

    @NonNull
    SecuPass secuPass;

    @NonNull
    SecuPassV2 secuPassV2;

    public static SecuPassX from(final SecuPass secuPass, final SecuPassV2 secuPassV2) {
        return new SecuPassX(secuPass, secuPassV2);
    }

    public SecuPassXReset reset() {
        return SecuPassXReset.now(this);
    }
}

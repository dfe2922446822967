package com.dravanix.e2ee.domain.secupass.modelv2;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The version 2 SecuPass of a user: a key pair whose private key is encrypted with a key the
 * client derives from the SecuPass and the salt. It is kept on the USER row.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuPassV2 {

    @NonNull
    SecutransferUserId secutransferUserId;

    @NonNull
    PublicKeyV2 publicKey;

    @NonNull
    EncryptedPrivateKeyV2 encryptedPrivateKey;

    @NonNull
    SaltV2 salt;

    public static SecuPassV2 from(final SecutransferUserId secutransferUserId,
                                  final PublicKeyV2 publicKey,
                                  final EncryptedPrivateKeyV2 encryptedPrivateKey,
                                  final SaltV2 salt) {
        return new SecuPassV2(secutransferUserId, publicKey, encryptedPrivateKey, salt);
    }

    public SecuPassV2Reset reset() {
        return SecuPassV2Reset.now(this);
    }
}

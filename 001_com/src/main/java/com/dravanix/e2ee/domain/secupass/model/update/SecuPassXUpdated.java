/*
 * Event for a user whose two private keys were encrypted anew: it carries the new version 2
 * encrypted key with its salt and a second encrypted key of the non-V2 type, all under the user's
 * plain UUID. Instances come only from now(), which stamps the current time; Lombok leaves the
 * initialized eventId out of the constructor, so each instance gets its own random id.
 */
package com.dravanix.e2ee.domain.secupass.model.update;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.e2ee.domain.secupass.model.EncryptedPrivateKey;
import com.dravanix.e2ee.domain.secupass.model.SecuPassXEvent;
import com.dravanix.e2ee.domain.secupass.modelv2.EncryptedPrivateKeyV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SaltV2;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user has encrypted both private keys anew, e.g. after changing the SecuPass. The key pairs
 * themselves stay the same.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuPassXUpdated implements SecuPassXEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    /**
     * Kept as the raw UUID that now() unwraps from SecutransferUserId, so getAggregateId returns
     * it without reaching into another object.
     */
    @NonNull
    UUID userId;

    @NonNull
    EncryptedPrivateKeyV2 encryptedPrivateKeyV2;

    @NonNull
    SaltV2 saltV2;

    /**
     * Of the non-V2 EncryptedPrivateKey type, unlike the two fields above; callers must not swap
     * it with encryptedPrivateKeyV2.
     */
    @NonNull
    EncryptedPrivateKey encryptedPrivateKeyV3;

    public static SecuPassXUpdated now(final SecutransferUserId userId,
                                       final EncryptedPrivateKeyV2 encryptedPrivateKeyV2,
                                       final SaltV2 saltV2,
                                       final EncryptedPrivateKey encryptedPrivateKeyV3) {
        // A null userId throws NullPointerException at getId() before the constructor's Lombok
        // null checks run; the other arguments are checked there.
        return new SecuPassXUpdated(UniformPreciseTime.now(), userId.getId(), encryptedPrivateKeyV2, saltV2, encryptedPrivateKeyV3);
    }

    @Override
    public UUID getAggregateId() {
        return userId;
    }
}

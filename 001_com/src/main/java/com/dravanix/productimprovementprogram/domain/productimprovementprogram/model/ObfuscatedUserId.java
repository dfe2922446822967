/*
 * Replaces a user id with the hex MD5 digest of its string form, so equal ids give equal values
 * and only the digest is stored.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.nio.charset.StandardCharsets;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.springframework.util.DigestUtils;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ObfuscatedUserId {

    @NonNull String obfuscatedId;

    public static ObfuscatedUserId from(SecutransferUserId userId) {
        return obfuscate(userId);
    }

    /**
     * Parses the raw string first. A parse failure returns USER_ID_IS_NOT_VALID instead of
     * throwing, and a success digests the parsed id.
     */
    public static Either<PipDomainErrorCode, ObfuscatedUserId> from(String rawUserId) {
        var secutransferUserId = SecutransferUserId.from(rawUserId);
        if (Result.hasSucceeded(secutransferUserId)) {
            return Result.success(obfuscate(Result.getSuccess(secutransferUserId)));
        } else {
            return Result.fail(PipDomainErrorCode.USER_ID_IS_NOT_VALID);
        }
    }

    private static ObfuscatedUserId obfuscate(SecutransferUserId userId) {
        // Hashes the UTF-8 bytes of getId().toString(), which gives 32 lowercase hex characters.
        return new ObfuscatedUserId(DigestUtils.md5DigestAsHex(userId.getId().toString().getBytes(StandardCharsets.UTF_8)));
    }

}

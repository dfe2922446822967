/*
 * Immutable UUID wrapper that identifies one download protocol entry; from rejects null with a
 * NullPointerException, and equality follows the wrapped UUID.
 */
package com.dravanix.secumails.domain.protocol.model;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DownloadProtocolId {

    @NonNull UUID id;

    public static DownloadProtocolId from(final UUID id) {
        return new DownloadProtocolId(id);
    }

}

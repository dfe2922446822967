/*
 * Immutable value holding a download's subject text; the private constructor rejects null, so
 * instances come only through from.
 */
package com.dravanix.secumails.domain.protocol.model;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class DownloadProtocolSubject {

    @NonNull
    String subject;


    public static DownloadProtocolSubject from(String subject) {
        return new DownloadProtocolSubject(subject);
    }

}

/*
 * Immutable value holding a user address string; it is built only through from, and a null address
 * throws NullPointerException.
 */
package com.dravanix.secumails.domain.protocol.model;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class DownloadProtocolUserAddress {

    @NonNull
    String address;


    public static DownloadProtocolUserAddress from(String address) {
        return new DownloadProtocolUserAddress(address);
    }

}

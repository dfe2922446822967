/*
 * Wraps all file names of a report row in one non-null string, unlike the list kept in
 * DownloadProtocol; a null argument throws NullPointerException.
 */
package com.dravanix.secumails.domain.protocol.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DownloadProtocolFileNames {

    @NonNull String fileNames;

    public static DownloadProtocolFileNames from(final String fileNames) {
        return new DownloadProtocolFileNames(fileNames);
    }

}

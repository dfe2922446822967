package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;

/**
 * Mime types of file names.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class MimeTypeUtil {

    /**
     * The mime type that belongs to the extension of the file name, for example "image/png" for
     * "logo.png"; "application/octet-stream" if the extension is unknown.
     */
    public static String getMimeType(final String fileName) {
        return MediaTypeFactory.getMediaType(fileName)
                .orElse(MediaType.APPLICATION_OCTET_STREAM)
                .toString();
    }
}

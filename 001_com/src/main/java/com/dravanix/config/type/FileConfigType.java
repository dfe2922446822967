package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * A file, such as a logo or a background image. The string form is a data URL,
 * "data:&lt;content type&gt;;name=&lt;url encoded file name&gt;;base64,&lt;content&gt;", where the name
 * parameter is optional. A plain Base64 string is read as content of type
 * application/octet-stream. An empty string means no value.
 */
public class FileConfigType extends AbstractConfigType {

    private static final long serialVersionUID = -5062102040707442018L;

    private static final String DATA_URL_PREFIX = "data:";

    private static final String BASE64_MARKER = ";base64,";

    private static final String NAME_PARAMETER = "name=";

    private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    @Override
    public FileContent convertFromString(final String value, final IPropertyDefinition propertyDefinition) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        final String trimmed = value.trim();
        if (!trimmed.startsWith(DATA_URL_PREFIX)) {
            return new FileContent(Base64.getMimeDecoder().decode(trimmed), null, DEFAULT_CONTENT_TYPE);
        }
        final int markerIndex = trimmed.indexOf(BASE64_MARKER);
        if (markerIndex < 0) {
            throw new IllegalArgumentException("Data URL is not Base64 encoded");
        }
        String contentType = null;
        String filename = null;
        for (final String part : trimmed.substring(DATA_URL_PREFIX.length(), markerIndex).split(";")) {
            if (part.startsWith(NAME_PARAMETER)) {
                filename = URLDecoder.decode(part.substring(NAME_PARAMETER.length()), StandardCharsets.UTF_8);
            } else if (contentType == null && !part.isEmpty()) {
                contentType = part;
            }
        }
        final byte[] content = Base64.getMimeDecoder().decode(trimmed.substring(markerIndex + BASE64_MARKER.length()));
        return new FileContent(content, filename, contentType != null ? contentType : DEFAULT_CONTENT_TYPE);
    }

    @Override
    public String convertToString(final Serializable value, final IPropertyDefinition propertyDefinition) {
        if (value instanceof FileContent fileContent) {
            final StringBuilder builder = new StringBuilder(DATA_URL_PREFIX)
                    .append(StringUtils.defaultIfEmpty(fileContent.getContentType(), DEFAULT_CONTENT_TYPE));
            if (fileContent.getFilename() != null) {
                builder.append(';').append(NAME_PARAMETER).append(URLEncoder.encode(fileContent.getFilename(), StandardCharsets.UTF_8));
            }
            return builder.append(BASE64_MARKER).append(Base64.getEncoder().encodeToString(fileContent.getContent())).toString();
        }
        return super.convertToString(value, propertyDefinition);
    }

    /**
     * The content of a file value with its name and content type.
     */
    @Getter
    @EqualsAndHashCode
    @ToString(exclude = "content")
    public static class FileContent implements Serializable {

        private static final long serialVersionUID = -1419009009413624021L;

        private final byte[] content;

        private final String filename;

        private final String contentType;

        public FileContent(final byte[] content, final String filename, final String contentType) {
            this.content = content != null ? content : new byte[0];
            this.filename = filename;
            this.contentType = contentType;
        }

        public long getContentLength() {
            return content.length;
        }
    }
}

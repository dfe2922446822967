/*
 * Adapts a Spring Resource to the BaseResource API as a read-only view, delegating existence,
 * readability, name, length and input stream, and using the resource's URI string as its path.
 */
package com.dravanix.resolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.springframework.core.io.Resource;

public class SpringResource extends BaseResource {

    private final Resource resource;

    public SpringResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * There is nothing to release here because no stream is held, and each stream from
     * openInputStream is the caller's to close.
     */
    public void dispose() {
    }

    public boolean exists() {
        return this.resource.exists();
    }

    public String getAbsolutePath() {
        return this.getSystemId();
    }

    public long getLength() {
        try {
            return this.resource.contentLength();
        } catch (IOException e) {
            throw new IllegalStateException("Could not determine length of resource '" + this.getAbsolutePath() + "'!", e);
        }
    }

    public String getName() {
        return this.resource.getFilename();
    }

    public String getSystemId() {
        try {
            URI uri = this.resource.getURI();
            return uri.toString();
        } catch (IOException e) {
            // The message uses getName rather than getAbsolutePath, because getAbsolutePath calls
            // back into this method.
            throw new IllegalStateException("Could not get system id for resource '" + this.getName() + "'!", e);
        }

    }

    public boolean isReadable() {
        return this.resource.isReadable();
    }

    public InputStream openInputStream() throws IOException {
        return this.resource.getInputStream();
    }

    public OutputStream openOutputStream() throws IOException {
        // Writing is always refused with this unchecked exception, never with IOException.
        throw new UnsupportedOperationException("This resource is not writeable!");
    }

}

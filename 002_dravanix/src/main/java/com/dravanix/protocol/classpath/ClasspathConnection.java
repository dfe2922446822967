/*
 * URLConnection for classpath resources. The first call to connect finds the resource and opens a
 * connection to it, and the other overrides hand their work to that connection. Both getters call
 * connect themselves, so callers need not call it first.
 */
package com.dravanix.protocol.classpath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Connection to a resource of the classpath, addressed as "classpath:path/to/resource" (a leading
 * slash is optional). The resource is looked up with the context class loader of the thread.
 */
public class ClasspathConnection extends URLConnection {

    /**
     * Set by connect and null until then; all reads go through it.
     */
    private URLConnection resourceConnection;

    public ClasspathConnection(URL url) {
        super(url);
    }

    @Override
    public void connect() throws IOException {
        if (connected) {
            return;
        }
        String path = getURL().getPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // The thread may have no context class loader; the loader of this class is then used.
        if (classLoader == null) {
            classLoader = ClasspathConnection.class.getClassLoader();
        }
        URL resource = classLoader.getResource(path);
        if (resource == null) {
            throw new FileNotFoundException("Classpath resource '" + path + "' not found");
        }
        // Connecting here means a missing or unreadable resource fails at connect, not later at
        // the first read.
        resourceConnection = resource.openConnection();
        resourceConnection.connect();
        connected = true;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        return resourceConnection.getInputStream();
    }

    @Override
    public long getContentLengthLong() {
        try {
            connect();
        } catch (IOException e) {
            // The URLConnection contract has no checked exception here, so a resource that is
            // absent or cannot be opened reports the unknown length -1.
            return -1L;
        }
        return resourceConnection.getContentLengthLong();
    }
}

/*
 * Handler for classpath URLs that opens each connection as a new ClasspathConnection over the
 * given URL.
 */
package com.dravanix.protocol.classpath;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class ClassPathUrlHandler extends URLStreamHandler {


    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return new ClasspathConnection(u);
    }
}

/*
 * Supplies URL stream handlers for the classpath and home protocols. Returning null for any other
 * protocol lets java.net.URL use its built-in handlers.
 */
package com.dravanix.protocol;

import com.dravanix.protocol.classpath.ClassPathUrlHandler;
import com.dravanix.protocol.home.HomeUrlHandler;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class CustomURLStreamHandlerFactory implements URLStreamHandlerFactory {


    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return switch (protocol) {
            case "classpath" -> new ClassPathUrlHandler();
            case "home" -> new HomeUrlHandler();
            default -> null;
        };
    }
}

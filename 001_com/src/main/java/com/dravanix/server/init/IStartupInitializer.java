package com.dravanix.server.init;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Defines an interface for components that should run on startup of the system.
 * For that, the order of the component can be defined by using the @Order annotation.
 */
public interface IStartupInitializer {

    /**
     * Runs when the server is started and the spring context is initialized.
     */
    void init() throws IOException, SAXException;

    /**
     * Indicates if the startup component can/should be run
     */
    default boolean enabled() {
        // Enabled by default; override to skip init() on startups where its preconditions do not
        // hold.
        return true;
    }

}

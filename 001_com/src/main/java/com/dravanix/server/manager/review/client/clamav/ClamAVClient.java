/*
 * Thin wrapper around the ClamAV library client that passes scanning, server address, version and
 * statistics calls to a single client built from host and port.
 */
package com.dravanix.server.manager.review.client.clamav;

import java.io.InputStream;
import java.net.InetSocketAddress;

import xyz.capybara.clamav.ClamavClient;
import xyz.capybara.clamav.commands.scan.result.ScanResult;

public class ClamAVClient {

    private final ClamavClient proxiedClamAvClient;

    /**
     * The library client is created once per wrapper, and every method delegates to it without
     * extra handling.
     */
    public ClamAVClient(String address, int port) {
        this.proxiedClamAvClient = new ClamavClient(address, port);
    }

    public ScanResult scan(InputStream inputStream) {
        return this.proxiedClamAvClient.scan(inputStream);
    }

    public InetSocketAddress getServer() {
        return this.proxiedClamAvClient.getServer();
    }

    public String getVersion() {
        return this.proxiedClamAvClient.version();
    }

    public String getStats() {
        return this.proxiedClamAvClient.stats();
    }
}

/*
 * URLConnection for files of the home folder given by HomeFolderUtil. Connect only resolves the
 * path; the file is first touched when the stream is opened or its size is read, and both do so
 * through connect.
 */
package com.dravanix.protocol.home;

import com.dravanix.util.HomeFolderUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Connection to a file of the home folder, addressed as "home:path/in/home" (a leading slash is
 * optional).
 */
public class HomeConnection extends URLConnection {

    private Path file;

    public HomeConnection(URL url) {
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
        // Nothing checks here that the file exists, so a missing file fails only in getInputStream
        // with an IOException, or gives -1 from getContentLengthLong.
        file = HomeFolderUtil.getInstance().getHomeFolder().resolve(path);
        connected = true;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        return Files.newInputStream(file);
    }

    @Override
    public long getContentLengthLong() {
        try {
            connect();
            // Files.size throws for a missing file; that IOException is caught below like a
            // failing connect.
            return Files.size(file);
        } catch (IOException e) {
            return -1L;
        }
    }
}

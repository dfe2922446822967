/*
 * Empties the web upload directory at startup, asynchronously, as initializer number 14 in the
 * ordering. enabled() reports false when the directory does not exist.
 */
package com.dravanix.server.init;

import jakarta.annotation.Resource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.file.PathUtils;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Order(14)
@Component
public class WebUploadFolderCleanUpInitializer implements IStartupInitializer {

    @Resource(name = "webUploadHome")
    private Path webUploadHome;

    @Override
    public boolean enabled() {
        return Files.exists(webUploadHome);
    }

    @Override
    @Async
    public void init() throws IOException {
        // Deletes everything inside the directory but keeps the directory itself.
        PathUtils.cleanDirectory(webUploadHome);
    }
}

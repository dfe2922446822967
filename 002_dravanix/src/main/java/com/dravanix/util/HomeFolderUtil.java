package com.dravanix.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.Getter;

/**
 * The home folder of the server and its config folder. The home folder is the system property
 * "dravanix.home", else the environment variable DRAVANIX_HOME, else the folder "dravanix" in the
 * working directory. The config folder is its sub folder "config". Both are created if missing.
 */
@Getter
public final class HomeFolderUtil {

    private static final String HOME_PROPERTY = "dravanix.home";
    private static final String HOME_ENVIRONMENT_VARIABLE = "DRAVANIX_HOME";
    private static final String DEFAULT_HOME_FOLDER_NAME = "dravanix";
    private static final String CONFIG_FOLDER_NAME = "config";

    private static volatile HomeFolderUtil instance;

    private final Path homeFolder;
    private final Path configHomeFolder;

    private HomeFolderUtil(final Path homeFolder) {
        this.homeFolder = homeFolder;
        this.configHomeFolder = homeFolder.resolve(CONFIG_FOLDER_NAME);
        try {
            Files.createDirectories(configHomeFolder);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create config home folder " + configHomeFolder, e);
        }
    }

    public static HomeFolderUtil getInstance() {
        if (instance == null) {
            synchronized (HomeFolderUtil.class) {
                if (instance == null) {
                    instance = new HomeFolderUtil(resolveHomeFolder());
                }
            }
        }
        return instance;
    }

    private static Path resolveHomeFolder() {
        String home = System.getProperty(HOME_PROPERTY);
        if (home == null || home.isBlank()) {
            home = System.getenv(HOME_ENVIRONMENT_VARIABLE);
        }
        if (home == null || home.isBlank()) {
            return Path.of(System.getProperty("user.dir"), DEFAULT_HOME_FOLDER_NAME).toAbsolutePath();
        }
        return Path.of(home.trim()).toAbsolutePath();
    }
}

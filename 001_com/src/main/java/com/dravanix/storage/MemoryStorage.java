/*
 * Keeps stored files in a map from a derived path to MemoryFile, laid out as if each name sat in a
 * subfolder named after its first character. Each public method that takes a name turns it into
 * that path with getPath before touching the map. The listing methods match against the full paths
 * and then strip the one-character folder back off. A copy shares the stored MemoryFile object
 * rather than duplicating bytes, and a move is a copy followed by a delete of the old name. The
 * locked flag and global quota are kept for callers through Lombok accessors and are not read by
 * this class.
 */
package com.dravanix.storage;

import com.dravanix.server.manager.quota.Quota;
import com.dravanix.storage.exception.StorageWriteException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.io.IOUtils;

@Log4j2
public class MemoryStorage implements IStorage
{
    @Getter
    @Setter
    private boolean locked;

    @Getter
    @Setter
    private Quota globalQuota;

    /**
     * Keyed by getPath output such as "a/abc.dat", never by the bare name.
     */
    private final Map<String, MemoryFile> files = new HashMap<>();

    @Override
    public boolean checkFileExists(String fileName)
    {
        String path = getPath(fileName);
        return files.containsKey(path);
    }

    @Override
    public void copyFile(String fromFileName, String toFileName)
    {
        String fromPath = getPath(fromFileName);
        String toPath = getPath(toFileName);

        MemoryFile file = this.files.get(fromPath);
        // Both keys now reference the same MemoryFile object, so getUsedSpace counts its size once
        // for each key.
        this.files.put(toPath, file);
    }

    @Override
    public void moveFile(String fromFileName, String toFileName) throws StorageWriteException
    {
        copyFile(fromFileName, toFileName);
        deleteFileByName(fromFileName);
    }

    @Override
    public byte[] getContentReferenceContent(String fileName) throws IOException
    {
        try (InputStream file = getFile(fileName, null)) {
            return IOUtils.toByteArray(file);
        }
    }

    @Override
    public long getFileSize(String fileName)
    {
        String path = getPath(fileName);
        // A missing name gives 0 rather than an exception.
        if (checkFileExists(fileName)) {
            return this.files.get(path).getSize();
        }
        return 0;
    }

    @Override
    public void deleteFileByName(String fileName)
    {
        String path = getPath(fileName);
        this.files.remove(path);
    }

    @Override
    public InputStream getFile(String fileName, String storageSlotUuid)
    {
        String path = getPath(fileName);
        return new ByteArrayInputStream(this.files.get(path).getData());
    }

    @Override
    public void putFile(String name, InputStream input, long contentLength) throws IOException
    {
        String path = getPath(name);
        this.files.put(path, new MemoryFile(input, contentLength));
    }

    @Override
    public String[] getFileNames(String matcher)
    {
        Set<String> filesByMatcher = getFilesByMatcher(matcher);
        return Arrays.copyOf(filesByMatcher.toArray(), filesByMatcher.size(), String[].class);
    }

    private Set<String> getFilesByMatcher(String matcher)
    {
        // Each * closes the quoted literal, inserts .* and reopens quoting, while the leading ./
        // accepts any one-character subfolder; for example, "*.dat" becomes ./\Q\E.*\Q.dat\E,
        // which matches "a/abc.dat".
        String regex = ("./\\Q" + matcher + "\\E").replace("*", "\\E.*\\Q");

        return this.files.keySet()
                .stream()
                .filter(key -> key.matches(regex))
                .map(s -> s.replaceAll("[0-9a-z]/", ""))
                .collect(Collectors.toSet());
    }

    @Override
    public String[] findAllStorageSlotUuids()
    {
        // Example: key "a/abc.dat" passes the suffix test and comes out as "abc".
        Set<String> files = this.files.keySet()
                .stream()
                .filter(path -> path.endsWith(".dat"))
                .map(path -> path.replaceAll(".dat", ""))
                .map(path -> path.replaceAll("[0-9a-z]/", ""))
                .collect(Collectors.toSet());

        return Arrays.copyOf(files.toArray(), files.size(), String[].class);
    }

    @Override
    public long getUsedSpace()
    {
        return this.files.values()
                .stream()
                .map(MemoryFile::getSize)
                .mapToLong(Long::longValue)
                .sum();
    }

    @Override
    public String getTemporaryBinaryName(String currentName) {
        // Runs of dots collapse to one, so "x" and "x." both give "x.tmp", and "a..b" gives
        // "a.b.tmp".
        return "%s.%s".formatted(currentName, "tmp").replaceAll("[.]+", ".");
    }

    private String getPath(String fileName)
    {
        // First char is used as subfolder
        char firstChar = fileName.charAt(0);
        // Example: "abc" becomes "a/abc"; an empty name throws StringIndexOutOfBoundsException
        // from charAt.
        return "%s/%s".formatted(firstChar, fileName);
    }
}

package com.dravanix.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * File and file size helpers. Sizes use binary multiples: 1 KB = 1024 bytes.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class FileUtil {

    private static final int TAIL_BLOCK_SIZE = 8192;

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};

    /**
     * A number, optionally with decimals, and an optional unit B, K/KB, M/MB, G/GB, T/TB or P/PB.
     */
    private static final Pattern SIZE_PATTERN =
            Pattern.compile("^\\s*(\\d+(?:[.,]\\d+)?)\\s*([KMGTP]?)(?:I?B)?\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * Characters that are not allowed in file names on common file systems.
     */
    private static final Pattern FORBIDDEN_FILENAME_CHARACTERS = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");

    /**
     * Human readable size in English, for example "1.5 MB".
     */
    public static String bytesToString(final long bytes) {
        return bytesToString(bytes, false);
    }

    /**
     * Human readable size in English, for example "1.5 MB".
     *
     * @param si {@code true} for multiples of 1000, {@code false} for multiples of 1024
     */
    public static String bytesToString(final long bytes, final boolean si) {
        return format(bytes, si ? 1000 : 1024, Locale.ENGLISH);
    }

    /**
     * Human readable size with the decimal separator of the locale, for example "1,5 MB" in
     * German.
     */
    public static String bytesToString(final long bytes, final Locale locale) {
        return format(bytes, 1024, locale);
    }

    private static String format(final long bytes, final int base, final Locale locale) {
        if (Math.abs(bytes) < base) {
            return bytes + " " + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= base && unit < UNITS.length - 1) {
            value /= base;
            unit++;
        }
        return String.format(locale, "%.1f %s", value, UNITS[unit]);
    }

    /**
     * Parses a size such as "100MB", "1.5 GB", "512k" or "2048" (bytes) into bytes. Text that is
     * no such size gives -1.
     */
    public static long parseToBytes(final String size) {
        if (size == null) {
            return -1L;
        }
        final Matcher matcher = SIZE_PATTERN.matcher(size);
        if (!matcher.matches()) {
            return -1L;
        }
        final double number = Double.parseDouble(matcher.group(1).replace(',', '.'));
        final String unit = matcher.group(2).toUpperCase(Locale.ROOT);
        final int exponent = unit.isEmpty() ? 0 : "KMGTP".indexOf(unit) + 1;
        return (long) (number * Math.pow(1024, exponent));
    }

    /**
     * Renames the file within its folder; an existing target is not replaced.
     *
     * @throws IOException if the target exists or the file cannot be renamed
     */
    public static File renameFile(final File file, final String newName) throws IOException {
        return renameFile(file, newName, false);
    }

    /**
     * Renames the file within its folder.
     *
     * @param overwrite whether an existing target is replaced
     * @throws IOException if the target exists and may not be replaced, or the file cannot be renamed
     */
    public static File renameFile(final File file, final String newName, final boolean overwrite) throws IOException {
        final Path target = file.toPath().resolveSibling(newName);
        if (overwrite) {
            Files.move(file.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.move(file.toPath(), target);
        }
        return target.toFile();
    }

    /**
     * The last lines of the (UTF-8) file, at most maxLines, in file order. The file is read
     * backwards in blocks, so only its end is loaded.
     */
    public static List<String> tailFile(final Path file, final int maxLines) throws IOException {
        if (maxLines <= 0) {
            return new ArrayList<>();
        }
        byte[] data = new byte[0];
        int lineBreaks = 0;
        try (RandomAccessFile access = new RandomAccessFile(file.toFile(), "r")) {
            long position = access.length();
            // one line break more than lines wanted, so that the first kept line is complete
            while (position > 0 && lineBreaks <= maxLines) {
                final int length = (int) Math.min(TAIL_BLOCK_SIZE, position);
                position -= length;
                final byte[] block = new byte[length + data.length];
                access.seek(position);
                access.readFully(block, 0, length);
                for (int i = 0; i < length; i++) {
                    if (block[i] == '\n') {
                        lineBreaks++;
                    }
                }
                System.arraycopy(data, 0, block, length, data.length);
                data = block;
            }
        }
        final List<String> lines = new String(data, StandardCharsets.UTF_8).lines().toList();
        return new ArrayList<>(lines.subList(Math.max(0, lines.size() - maxLines), lines.size()));
    }

    /**
     * The name with every character that file systems forbid replaced by "_"; for example
     * "a/b:c.txt" gives "a_b_c.txt".
     */
    public static String findFilenameAllowed(final String name) {
        return FORBIDDEN_FILENAME_CHARACTERS.matcher(name).replaceAll("_");
    }

    /**
     * Creates the folder relativePath below baseFolder, with all missing parents; without a
     * relative path the base folder itself is created.
     */
    public static File createFolders(final String baseFolder, final String relativePath) throws IOException {
        final Path folder = relativePath == null || relativePath.isEmpty()
                ? Path.of(baseFolder)
                : Path.of(baseFolder).resolve(relativePath.replaceFirst("^[/\\\\]+", ""));
        return Files.createDirectories(folder).toFile();
    }
}

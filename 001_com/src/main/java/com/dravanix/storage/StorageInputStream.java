package com.dravanix.storage;

import com.dravanix.exception.SegmentLoadingException;
import com.dravanix.model.IFileNode;
import com.dravanix.server.manager.storage.IStorageManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;

/**
 * The filenode storage input stream provides the contents to the according filenode.
 */
@Log4j2
public class StorageInputStream extends InputStream {

    /** The filename of the resource. */
    private final String filename;

    /** The (combined) input stream. */
    private final InputStream inputStream;

    /** The StorageManager to load storage streams. */
    private final IStorageManager storageManager;

    /**
     * Taken from the file node and reported by the resource, so the length is known without
     * reading the stream.
     */
    private final long contentLength;

    /**
     * Create a combined storage inputstream.
     * 
     * @param fileNode The owning file node.
     * @param storageManager The storage manager to load the input streams for the file node.
     */
    public StorageInputStream(IFileNode fileNode, IStorageManager storageManager) {
        this.storageManager = storageManager;
        this.filename = fileNode.getName();
        this.contentLength = fileNode.getContentLength();
        // All segment streams are opened here. A missing or failing slot throws
        // SegmentLoadingException before any byte is read.
        this.inputStream = loadSegmentStreams(fileNode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        super.close();
        // Closing the sequence also closes every segment stream not yet consumed; errors while
        // closing are swallowed.
        IOUtils.closeQuietly(inputStream);
    }

    private InputStream loadSegmentStreams(IFileNode fileNode) {
        // Segments are read back in list order. A Vector is collected because SequenceInputStream
        // takes an Enumeration.
        Vector<InputStream> opened = new Vector<>();
        try {
            Vector<InputStream> streams = fileNode.getSegments().stream().map(s -> {
                try {
                    InputStream stream = storageManager.getInputStreamForStorageSlot(s.getStorageSlotUuid());
                    if (stream == null) {
                        // Thrown from inside the lambda, so SegmentLoadingException must be unchecked.
                        // A null stream is treated like a failed load.
                        throw new SegmentLoadingException("Unable to load segment storage slot for filenode " + fileNode.getName());
                    }
                    opened.add(stream);
                    return stream;
                } catch (IOException e) {
                    throw new SegmentLoadingException("Unable to load segments for filenode " + fileNode.getName(), e);
                }
            }).collect(Collectors.toCollection(Vector::new));
            // With no segments, the first read returns -1.
            return new SequenceInputStream(streams.elements());
        } catch (RuntimeException e) {
            for (InputStream stream : opened) {
                IOUtils.closeQuietly(stream);
            }
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException {
        return inputStream.read();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(byte[] b) throws IOException {
        return inputStream.read(b);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return inputStream.read(b, off, len);
    }

    /**
     * @return The stream as a resource.
     */
    public Resource getResource() {
        try {
            // The resource wraps this stream, so its contents can be read only once.
            return new FilenameInputStreamResource(this, filename, contentLength);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to provide resource for " + filename, e);
        }
    }

    /**
     * Equality covers the wrapped stream plus name and content length.
     */
    @EqualsAndHashCode(callSuper = true)
    public static class FilenameInputStreamResource extends InputStreamResource {

        /** The name of the represented resource. */
        private final String name;
        private final long contentLength;

        /**
         * Get filename.
         * 
         * @see org.springframework.core.io.AbstractResource#getFilename()
         */
        @Override
        public String getFilename() {
            return name;
        }

        /**
         * Constructor.
         *
         * @param is The input stream.
         * @param name The filename of the stream.
         * @param contentLength The content length of the stream.
         * @throws IOException
         */
        public FilenameInputStreamResource(InputStream is, String name, long contentLength) throws IOException {
            super(is);
            this.name = name;
            this.contentLength = contentLength;
        }

        /**
         * Returns the stored length; the inherited version would read, and so use up, the one-shot
         * stream.
         */
        @Override
        public long contentLength() throws IOException {
            return contentLength;
        }

    }
}

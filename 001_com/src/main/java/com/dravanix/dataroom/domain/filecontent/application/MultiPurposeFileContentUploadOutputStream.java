/*
 * Bridges a writer and an asynchronous upload. Bytes written here go into a blocking queue input
 * stream, and an upload task reads that stream on the executor. The task starts as soon as the
 * stream is constructed. Once exactly sizeInByte bytes have been written, the stream signals
 * completion and waits for the task. Closing earlier aborts the queue and cancels the task. The
 * writing thread and the task share the queue and the future, and each queue operation and each
 * wait is bounded by opTimeoutInSeconds.
 */
package com.dravanix.dataroom.domain.filecontent.application;

import com.dravanix.dataroom.domain.filecontent.model.FileContentUploadError;
import com.dravanix.server.multipart.ByteBufferBlockingQueueInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import lombok.extern.log4j.Log4j2;

import org.jetbrains.annotations.NotNull;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Log4j2
class MultiPurposeFileContentUploadOutputStream extends OutputStream {


    /**
     * sizeInByte is the expected total that triggers completion; opTimeoutInSeconds bounds both
     * queue operations and every wait on the task.
     */
    private final long sizeInByte, opTimeoutInSeconds;
    private final ByteBufferBlockingQueueInputStream contentStream;
    private final Future<?> future;

    private long bytesWritten;
    /**
     * Set to true only after the task has been awaited, whether after a complete write or in
     * close, so a later close does nothing.
     */
    private boolean closed;

    @SuppressWarnings("java:S2095")
    MultiPurposeFileContentUploadOutputStream(final long sizeInByte,
                                              final int queueCapacity,
                                              final long opTimeoutInSeconds,
                                              final ThreadPoolTaskExecutor executor,
                                              final Function<InputStream, Void> uploadTask) {
        this.sizeInByte = sizeInByte;
        this.opTimeoutInSeconds = opTimeoutInSeconds;
        this.contentStream = new ByteBufferBlockingQueueInputStream(queueCapacity, opTimeoutInSeconds, TimeUnit.SECONDS);
        this.closed = false;

        //start reading thread
        this.future = executor
                .submit(() -> uploadTask.apply(contentStream));
    }

    @Override
    public void write(final int b) throws IOException {
        // Only the array form of write is supported; single-byte writes always throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void write(@NotNull final byte[] b, final int off, final int len) throws IOException {
        try {
            // queue receives an end position of off + len rather than a length, e.g. off 2 and len
            // 5 queue positions 2 up to 7.
            this.contentStream.queue(b, off, off + len);
            this.bytesWritten += len;
        } catch (final InterruptedException e) {
            throw new FileContentUploadException(FileContentUploadError.FILE_CONTENT_COULD_NOT_BE_WRITTEN, e);
        }

        // Completion triggers only when the running count equals sizeInByte exactly: for a size of
        // 10, writes of 4 and 6 make the second write signal completion and wait for the task.
        if (this.bytesWritten == this.sizeInByte) {
            try {
                //in particular, all file content has been streamed, so we now wait for the reading thread to finish
                this.contentStream.signalComplete();
                awaitFutureToComplete();
            } catch (InterruptedException e) {
                // Restores the thread's interrupt flag before reporting the interruption as an
                // IOException.
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }
    }


    private void awaitFutureToComplete() throws InterruptedException, IOException {
        try {
            this.future.get(this.opTimeoutInSeconds, TimeUnit.SECONDS);
            this.closed = true;
        } catch (ExecutionException e) {
            // An upload error raised by the task is rethrown unchanged so callers keep its error
            // code; other task failures and timeouts become IOExceptions.
            if (e.getCause() instanceof FileContentUploadException uploadException)
                throw uploadException;
            else
                throw new IOException(e);
        } catch (TimeoutException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        // Reached when closing before the task was awaited; the reader is told to abort first,
        // then the task is cancelled with interruption.
        if (!this.closed) {
            try {
                this.contentStream.signalAbort();
            } catch (InterruptedException e) {
                //fail to signal abort on content input stream
                throw new FileContentUploadException(FileContentUploadError.FILE_CONTENT_UPLOAD_COULD_NOT_BE_ABORTED, e);
            }

            //cancel the future
            this.future.cancel(true);

            //give some time to abort
            try {
                // The future has just been cancelled, so get usually throws CancellationException,
                // which is treated as the normal outcome.
                this.future.get(this.opTimeoutInSeconds, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new FileContentUploadException(FileContentUploadError.FILE_CONTENT_UPLOAD_COULD_NOT_BE_ABORTED, e);
            } catch (ExecutionException | TimeoutException e) {
                throw new IOException(e);
            } catch (CancellationException ignored) {
                // Is expected
            }
            this.closed = true;
        }
    }

}

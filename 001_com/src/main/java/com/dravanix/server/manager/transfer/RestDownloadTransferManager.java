/*
 * Streams stored file contents back to REST clients, either the whole file as one multipart body
 * or a single segment as raw bytes. Both paths look up the file node by uuid in the repository,
 * pick segments by their segment index, and register a download with the ticket manager before
 * writing any body. Whole-file sends build one multipart part per segment, each backed by a
 * SegmentPart that reads from storage. Single-segment sends copy the segment's storage slot
 * straight into the response and only then commit that segment with the download manager. A
 * missing segment ends either path with an empty response.
 */
package com.dravanix.server.manager.transfer;

import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.server.manager.download.IDownloadManager;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.multipart.SegmentPart;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.util.Assert;
import com.dravanix.webui.util.WebuiTools;

import jakarta.annotation.Resource;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import lombok.extern.log4j.Log4j2;

import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.HttpEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.MimeTypeUtils;

@Service
@Log4j2
public class RestDownloadTransferManager extends AbstractRestService implements IRestDownloadTransferService {

    /**
     * Set by qualified setter injection; handed to every SegmentPart in sendFile and read directly
     * when a single segment is written.
     */
    private IStorageManager storageManager;

    /**
     * Resolved by bean name, so it must match the name on the ticket manager's component
     * annotation.
     */
    @Resource(name = "restTransferTicketManager")
    private IRestTransferTicketManager ticketManager;

    @Autowired
    private IDownloadManager downloadManager;

    private IFileNodeRepository fileNodeRepository;

    /**
     * Linear scan of the node's segments that returns the first match or null. Callers treat null
     * as "cannot send": with segments indexed 0, 1, 2, a request for index 3 yields null.
     */
    protected ISegment fetchSegment(IFileNode findFileNode, int segmentIndex) {
        return findFileNode.getSegments().stream()
                .filter(seg -> seg.getSegmentIndex() == segmentIndex)
                .findFirst()
                .orElse(null);
    }

    protected IFileNode findFileNode(String fileUuid, int segmentIndex) {
        // Only negative indexes are rejected here, so index 0 passes; the upper bound is checked
        // later against the node's segment count.
        if (segmentIndex < 0) {
            throw new IndexOutOfBoundsException("Segment index must be larger than zero!");
        }
        return findFileNode(fileUuid);
    }

    protected IFileNode findFileNode(String fileUuid) {
        // Turns a missing node into IllegalArgumentException, so neither send path ever continues
        // with a null node.
        IFileNode fileNode = fileNodeRepository.findByUuid(fileUuid);
        if (fileNode == null) {
            throw new IllegalArgumentException("Could not find file with uuid [" + fileUuid + "]");
        }
        return fileNode;
    }

    @Override
    public void sendFile(String uuid,
                         String clientIdentifier,
                         HttpServletRequest request,
                         HttpServletResponse response) throws IOException, TransferException, ReviewNotYetFinishedException {
        IFileNode fileNode = findFileNode(uuid);

        // Ticket berechtigen
        ticketManager.registerDownload(fileNode, request.getRemoteAddr(), WebuiTools.getBrowserName(request.getHeader(HttpHeaders.USER_AGENT)));

        // The builder takes a String boundary, so the generated bytes are decoded as US-ASCII.
        String boundary = getAsciiString(MimeTypeUtils.generateMultipartBoundary());

        int totalNumberOfSegments = fileNode.getTotalSegments();

        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create()
                .setBoundary(boundary)
                .setMode(HttpMultipartMode.STRICT);

        // Expects indexes 0 to total-1: a file with a total of 3 must hold segments 0, 1 and 2.
        for (int segmentIndex = 0; segmentIndex < totalNumberOfSegments; segmentIndex++) {

            ISegment segment = fetchSegment(fileNode, segmentIndex);

            // A gap in the indexes abandons the whole send; the parts added so far are dropped
            // because the builder is never built.
            if (segment == null) {
                response.setContentLength(0);
                return;
            }

            SegmentPart segmentPart = new SegmentPart(storageManager, segment);

            // The part name carries the segment uuid and length joined by a semicolon, e.g.
            // "<uuid>;1048576" for a 1 MiB segment.
            multipartEntityBuilder.addPart(segment.getUuid() + ";" + segment.getLength(), segmentPart);
        }

        log.debug("Sending file [{}] consisting of #{} segments for client {}", uuid, totalNumberOfSegments, clientIdentifier);
        // The entity is built only after every part was added, so its content length covers all
        // segments.
        sendSegmentAsMultipart(multipartEntityBuilder.build(), response);
    }

    @Override
    @Transactional
    public void sendSegment(String uuid,
                            int segmentIndex,
                            HttpServletRequest request,
                            HttpServletResponse response) throws IOException, TransferException, ReviewNotYetFinishedException {

        IFileNode fileNode = findFileNode(uuid, segmentIndex);

        ISegment segment = fetchSegment(fileNode, segmentIndex);

        // The count check passes whenever segmentIndex is at most getTotalSegments(); the lookup
        // result decides the rest. Either failure logs and answers with an empty body.
        if (segment == null || !(fileNode.getTotalSegments() >= segmentIndex)) {
            log.error("Can not send segment. Because it is not defined or wrong index {}/{} is requested.", segmentIndex, fileNode.getTotalSegments());
            response.setContentLength(0);
            return;
        }

        // Only the request for segment 0 registers the download, so a client fetching segments 0
        // to n-1 registers once per file.
        final boolean magicFirstSegment = segmentIndex == 0;

        if (magicFirstSegment) {
            // authorize the download ticket once per file
            ticketManager.registerDownload(fileNode, request.getRemoteAddr(), WebuiTools.getBrowserName(request.getHeader(HttpHeaders.USER_AGENT)));
        }

        // segment should be written to response for commit!
        writeSegmentToResponse(segment, response);
        // Runs only after the write returned; an exception while streaming skips the commit.
        downloadManager.commitFileSegment(uuid, segment);
    }

    /**
     * Headers and status are set before the body is written, with the length taken from the built
     * entity.
     */
    protected void sendSegmentAsMultipart(HttpEntity httpEntity, HttpServletResponse response) throws IOException {
        response.setContentType("application/octet-stream");
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentLengthLong(httpEntity.getContentLength());
        httpEntity.writeTo(response.getOutputStream());
        response.flushBuffer();
    }

    @Autowired
    public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
        this.fileNodeRepository = fileNodeRepository;
    }

    @Autowired
    public void setStorageManager(@Qualifier("storageManager") IStorageManager storageManager) {
        this.storageManager = storageManager;
    }

    /**
     * The content type is set before the output stream is obtained, and the status after the
     * storage read has copied the slot.
     */
    protected void writeSegmentToResponse(ISegment segment, HttpServletResponse response) throws IOException {
        response.setContentType("application/octet-stream");
        ServletOutputStream responseOutputStream = response.getOutputStream();
        storageManager.read(segment.getStorageSlotUuid(), responseOutputStream);
        response.setStatus(HttpServletResponse.SC_OK);
        response.flushBuffer();
    }

    static String getAsciiString(final byte[] chars, final int offset, final int length) {
        Assert.notNull(chars, "Input for converting to ASCII string is not defined");
        // Decodes length bytes from offset using US-ASCII.
        return new String(chars, offset, length, StandardCharsets.US_ASCII);
    }

    static String getAsciiString(final byte[] chars) {
        Assert.notNull(chars, "Input for converting to ASCII string is not defined");
        // Convenience overload covering the whole array.
        return getAsciiString(chars, 0, chars.length);
    }
}

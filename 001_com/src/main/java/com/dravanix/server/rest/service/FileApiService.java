/*
 * Handles one file node under /api/2/file: segmented upload, segment download, metadata lookup and
 * deletion. An upload sends numbered segments as multipart parts, commits each segment by index
 * with its transfer hash and length, and commits the whole file through a separate call; all three
 * go to the REST upload manager. Downloads stream a single segment through the download transfer
 * manager straight into the servlet response. Lookup and delete work on the node returned by the
 * share manager, and each endpoint has its own security expression.
 */
package com.dravanix.server.rest.service;

import com.dravanix.dto.rest.FileREST;
import com.dravanix.dto.rest.wrapper.FileRESTWrapper;
import com.dravanix.dto.rest.wrapper.SegmentRESTWrapper;
import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.rest.DRAVANIXSegment;
import com.dravanix.model.rest.wrapper.DRAVANIXFileWrapper;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.transfer.IRestUploadTransferManager;
import com.dravanix.server.manager.transfer.RestDownloadTransferManager;
import com.dravanix.server.rest.ApiService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/api/2/file")
public class FileApiService extends ApiService {
    /**
     * Not field-injected; it is set through the setter below.
     */
    private RestDownloadTransferManager transferManager;
    @Autowired
    private IRestUploadTransferManager restUploadManager;
    @Autowired
    private IShareManager shareManager;

    /**
     * Access is granted either to a submitter or sender who passes the node access check, or to a
     * caller whose submitting form session owns the file; the same rule guards every upload
     * endpoint.
     */
    @PreAuthorize("(hasAnyRole('ROLE_SUBMITTER', 'ROLE_SENDER') AND checkParam('accessNodePermissionChecker')) OR (checkParam('isFileForSecuFormFromSubmittingSessionPermissionChecker') OR checkParam('isFileForSubmitBoxSecuFormFromSubmittingSessionPermissionChecker'))")
    @ResponseBody
    @RequestMapping(method = {RequestMethod.POST, RequestMethod.PUT}, value = "/{fileUuid}/upload/commit")
    public void commitFileUpload(@PathVariable String fileUuid) throws TransferException {
        restUploadManager.commitFileUpload(fileUuid);
    }

    @PreAuthorize("(hasAnyRole('ROLE_SUBMITTER', 'ROLE_SENDER') AND checkParam('accessNodePermissionChecker')) OR (checkParam('isFileForSecuFormFromSubmittingSessionPermissionChecker') OR checkParam('isFileForSubmitBoxSecuFormFromSubmittingSessionPermissionChecker'))")
    @ResponseBody
    @RequestMapping(method = {RequestMethod.POST, RequestMethod.PUT}, value = "/{fileUuid}/upload/{segmentIndex}/commit")
    public void commitUploadedSegment(@PathVariable String fileUuid, @PathVariable int segmentIndex, @RequestBody SegmentRESTWrapper segmentWrapper) throws TransferException {
        DRAVANIXSegment segment = segmentWrapper.getSegment();
        // The segment is identified by the path index, while its hash and length come from the
        // client's JSON body.
        restUploadManager.commitUploadedSegment(fileUuid, segmentIndex, segment.getTransferHash(), segment.getTransferLength());
    }

    /**
     * The caller needs the receiver role, access to the node and access to the file's segments;
     * all three must hold.
     */
    @PreAuthorize("hasRole('ROLE_RECEIVER') and checkParam('accessNodePermissionChecker') and checkParam('accessFileNodeSegmentsPermissionChecker')")
    @GetMapping(value = "/{uuid}/download/{segment}", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public void downloadFileSegment(@PathVariable("uuid") String fileUuid, @PathVariable int segment, HttpServletRequest request, HttpServletResponse response) throws IOException, TransferException, ReviewNotYetFinishedException {
        // The manager writes straight to the response, so the method returns nothing and has no
        // @ResponseBody.
        transferManager.sendSegment(fileUuid, segment, request, response);
    }

    @PreAuthorize("checkParam('accessNodePermissionChecker')")
    @ResponseBody
    @GetMapping("/{uuid}")
    public DRAVANIXFileWrapper findFileByUuid(@PathVariable String uuid) {
        IFileNode fileNode = shareManager.findFileNodeByUuid(uuid);
        // The node from the share manager is passed to the mapper without a null check.
        FileREST fileREst = getAssembler().map(fileNode, FileREST.class);
        FileRESTWrapper fileWrapper = new FileRESTWrapper();
        fileWrapper.setFile(fileREst);

        return fileWrapper;
    }

    /**
     * denyAll blocks every call that goes through the secured bean, so the setter cannot be called
     * from outside once the bean is in use.
     */
    @PreAuthorize("denyAll")
    @Autowired
    protected void setTransferManager(RestDownloadTransferManager transferManager) {
        this.transferManager = transferManager;
    }

    @PreAuthorize("(hasAnyRole('ROLE_SUBMITTER', 'ROLE_SENDER') AND checkParam('accessNodePermissionChecker')) OR (checkParam('isFileForSecuFormFromSubmittingSessionPermissionChecker') OR checkParam('isFileForSubmitBoxSecuFormFromSubmittingSessionPermissionChecker'))")
    @ResponseBody
    @RequestMapping(method = {RequestMethod.POST, RequestMethod.PUT}, value = "/{fileUuid}/upload/{segmentNumber}")
    public void uploadSegmentToFile(
            @PathVariable String fileUuid,
            @PathVariable int segmentNumber,
            @RequestParam("files") MultipartFile fileSegment,
            @RequestParam(value = "contentLength", required = false) Long segmentContentLength) throws IOException, TransferException {
        // try-with-resources closes the part's stream even when the manager throws.
        try (InputStream segmentInputStream = fileSegment.getInputStream()) {
            long segmentSize = fileSegment.getSize();
            // Without a contentLength parameter, the received part size is used for both values;
            // for example, a part of 1048576 bytes passes 1048576 twice.
            if (segmentContentLength == null) {
                segmentContentLength = segmentSize;
            }
            restUploadManager.uploadSegmentToFile(segmentInputStream, segmentSize, segmentContentLength, fileUuid, segmentNumber);
        }
    }

    @ResponseBody
    @DeleteMapping(value = "/{fileUuid}")
    @PreAuthorize("(hasRole('ROLE_UI_USER') and checkParam('deleteNodePermissionChecker')) or (checkParam('adminAccessSharePermissionChecker') and checkParam('accessShareCreatePermissionChecker'))")
    @Transactional
    public void deleteFile(@PathVariable String fileUuid) {
        IFileNode fileToDelete = shareManager.findFileNodeByUuid(fileUuid);

        // The node is deleted as found, with no null check after the lookup.
        shareManager.deleteFileNode(fileToDelete);
    }
}

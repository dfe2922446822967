/*
 * Handles the server side of REST uploads: creating a file node in a folder, storing segment
 * bytes, and committing segments and whole files. createFileInFolder inserts the node through the
 * share manager and registers it with the transfer ticket manager before any bytes arrive.
 * Segments then arrive either streamed in one call or through separate create, write and commit
 * steps. Each stored segment records its storage slot uuid, and its transfer hash is taken from
 * the storage fingerprint. Committing a segment compares the client's hash and length with the
 * stored segment, deletes the file node on mismatch, and otherwise commits the segment to the
 * commit manager and to the upload ticket.
 */
package com.dravanix.server.manager.transfer;

import com.dravanix.exception.FileNotAllowedException;
import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.model.IShare;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.manager.upload.IUploadManager;
import com.dravanix.server.model.FileNode;
import com.dravanix.server.model.Segment;
import com.dravanix.server.persistence.misc.ISegmentRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.storage.StorageContentReference;
import com.dravanix.storage.exception.StorageWriteException;
import com.dravanix.util.Assert;

import java.io.IOException;
import java.io.InputStream;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Log4j2
public class RestUploadTransferManager extends AbstractRestUploadManager implements IRestUploadTransferManager {

    private IShareManager shareManager;
    private IStorageManager storageManager;
    private IRestTransferTicketManager ticketManager;
    private IUploadManager uploadManager;
    private IUploadCommitManager commitManager;
    private ISegmentRepository segmentRepository;
    private IFileNodeRepository fileNodeRepository;

    /**
     * This method commits the upload of a file
     */
    @Override
    @Transactional
    public void commitFileUpload(String fileNodeUuid) throws TransferException {
        // Looks the node up through the share manager and passes it to the node-based overload
        // below.
        IFileNode fileNode = shareManager.findFileNodeByUuid(fileNodeUuid);
        commitFileUpload(fileNode);
    }

    @Override
    @Transactional
    public void commitFileUpload(IFileNode fileNode) throws TransferException {
        // The whole-file commit is delegated entirely to the upload manager.
        uploadManager.commitFileUpload(fileNode);
    }

    @Override
    @Transactional(noRollbackFor = IllegalArgumentException.class)
    public void commitUploadedSegment(String fileUuid, int segmentIndex, String segmentHash, long segmentSize) throws TransferException {
        // May be null when no segment was stored for this file and index.
        ISegment segment = segmentRepository.findByDeliverableUuidAndSegmentIndex(fileUuid, segmentIndex);

        // Starts as true so that a missing hash or missing segment skips the hash comparison.
        boolean hashEquals = true;
        boolean segmentSizeEquals;

        IFileNode fileNode = shareManager.findFileNodeByUuid(fileUuid);

        // nothing to commit for an empty upload without segments
        if (segmentSize != 0 || segment != null || fileNode.getTotalSegments() != 0) {
            IUploadTicket uploadTicket = uploadManager.findUploadTicketByFileNodeUuid(fileUuid);
            // because Hash is not mandatory
            if (!StringUtils.isEmpty(segmentHash) && segment != null) {
                hashEquals = segmentHash.equals(segment.getTransferHash());
            }

            // An absent segment counts as length 0, so only a reported size of 0 matches it.
            long segLength = segment == null ? 0L : segment.getLength();
            segmentSizeEquals = segmentSize == segLength;

            // Any mismatch removes the whole file node, not just the segment, before failing.
            if (!hashEquals || !segmentSizeEquals) {
                shareManager.deleteFileNode(fileNode);
                throw new IllegalArgumentException("Client and Server Hash or segment length don't match. Something during upload went wrong.");
            }
            // The commit manager records the segment first, then the upload ticket marks it
            // transferred.
            commitManager.commitSegmentTransfer(fileNode, segment);
            uploadTicket.commitTransferSegment(segment);
        }

    }

    @Override
    @Transactional
    public IFileNode createFileInFolder(String name, String folderUuid, long contentLength, long lastModified) throws RegistrationException, TransferException {

        IShare share = shareManager.findShareByFolder(folderUuid);
        boolean shareIsDelivery = share instanceof IDeliveryShare;

        // 20: share state NEW
        if (shareIsDelivery && share.getState() > 20) {
            throw new IllegalAccessError("Delivery Share not in state NEW");
        }

        IFileNode createdNode;
        FileNode fileNode = new FileNode(name, contentLength, lastModified);

        // Times the insert plus ticket registration for the log line below.
        StopWatch insertFileWatch = StopWatch.createStarted();
        log.info("Creating file {} in folder [{}] ({} bytes)", name, folderUuid, contentLength);

        try {
            // A FileNotAllowedException deletes the share of the folder, whether or not it is a
            // delivery, and is then rethrown.
            createdNode = (IFileNode) shareManager.insertNode(fileNode, folderUuid);
        } catch (FileNotAllowedException fne) {
            log.info("Will delete delivery share because file '{}' is not allowed in folder [{}]", name, folderUuid);
            shareManager.deleteShareByFolderUuid(folderUuid);
            throw fne;
        }

        // Registration must come first, because the state change looks up the upload ticket by the
        // new node's uuid.
        ticketManager.registerUpload(createdNode, folderUuid);
        ticketManager.changeStateOfUploadTicketToInProgress(createdNode);

        insertFileWatch.stop();

        log.info("Created file '{}' in folder [{}] (#{} bytes) within #{} ms", name, folderUuid, contentLength, insertFileWatch.getTime());

        return createdNode;
    }

    @Override
    public IFileNode findFileNode(String fileNodeUuid) {
        // Unlike the download side, a missing node yields null instead of an exception.
        return fileNodeRepository.findByUuid(fileNodeUuid);
    }

    @Autowired
    public void setCommitManager(@Qualifier("uploadCommitManager") IUploadCommitManager commitManager) {
        this.commitManager = commitManager;
    }

    @Autowired
    public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
        this.fileNodeRepository = fileNodeRepository;
    }

    @Autowired
    public void setSegmentRepository(ISegmentRepository segmentRepository) {
        this.segmentRepository = segmentRepository;
    }

    @Autowired
    public void setShareManager(@Qualifier("shareManager") IShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Autowired
    public void setStorageManager(@Qualifier("storageManager") IStorageManager storageManager) {
        this.storageManager = storageManager;
    }

    @Autowired
    public void setTicketManager(@Qualifier("restTransferTicketManager") IRestTransferTicketManager ticketManager) {
        this.ticketManager = ticketManager;
    }

    @Autowired
    public void setUploadManager(@Qualifier("uploadManager") IUploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    @Override
    @Transactional
    public void uploadSegmentToFile(InputStream inputStream, long segmentLength, long overallLength, String fileUuid, int segmentIndex) throws IOException {

        // Assumes the node exists; any state above 1 refuses further segments.
        IFileNode fileNode = fileNodeRepository.findByUuid(fileUuid);

        if (fileNode.getState() > 1) {
            throw new IllegalAccessError("File upload already completed");
        }

        // only allow empty segment for 0 byte files.
        if (segmentLength != 0 || segmentIndex != 0) {

            // Only the pair of index 0 and length 0 is skipped, so a 0-byte segment at index 1 is
            // still allocated and saved.
            Segment segment = new Segment(fileUuid, segmentIndex, overallLength, segmentLength);

            StorageContentReference alloc = storageManager.allocate(segmentLength);

            segment.setStorageSlotUuid(alloc.getSlotUuid());

            // The slot is allocated for the announced length, then the stream is written into it.
            storageManager.write(alloc, inputStream);

            // The fingerprint is read after the write, and the segment row is saved only if the
            // write did not throw.
            segment.setTransferHash(alloc.getFingerprint());
            segmentRepository.save(segment);
        }
    }

    @Override
    @Transactional
    public void prepareUpload(String fileNodeUuid) {
        IFileNode fileNode = fileNodeRepository.findByUuid(fileNodeUuid);
        // Fails fast on an unknown uuid before touching the ticket.
        Assert.notNull(fileNode, "File node with uuid [%s] could not be found!".formatted(fileNodeUuid));

        ticketManager.changeStateOfUploadTicketToInProgress(fileNode);
    }

    @Override
    @Transactional
    public ISegment createSegment(String fileNodeUuid, int segmentId, long segmentSize) throws IOException {
        // Overall and segment length are both segmentSize. Space is allocated but nothing is
        // written; the bytes come later through write, and the hash is set at commit.
        Segment segment = new Segment(fileNodeUuid, segmentId, segmentSize, segmentSize);

        StorageContentReference alloc = storageManager.allocate(segmentSize);

        segment.setStorageSlotUuid(alloc.getSlotUuid());

        segmentRepository.save(segment);

        return segment;
    }

    @Override
    public void write(ISegment segment, InputStream inputStream) throws StorageWriteException {

        // Resolves the slot recorded by createSegment; an IOException is converted to
        // StorageWriteException keeping only its message.
        StorageContentReference reference = storageManager.resolveContentReference(segment.getStorageSlotUuid());

        try {
            storageManager.write(reference, inputStream);
        } catch (IOException e) {
            throw new StorageWriteException(e.getMessage());
        }
    }

    @Override
    @Transactional
    public void commitUploadedSegment(ISegment segment) throws TransferException {
        String storageUuid = segment.getStorageSlotUuid();
        StorageContentReference reference = storageManager.resolveContentReference(storageUuid);

        Assert.notNull(reference, "Storage Content Reference with uuid [%s] could not be resolved!".formatted(storageUuid));
        // The hash is refreshed from the storage fingerprint and saved before delegating, so the
        // uuid-based commit reads this segment with its hash set.
        segment.setTransferHash(reference.getFingerprint());
        segmentRepository.save((Segment) segment);
        commitUploadedSegment(segment.getDeliverableUuid(), segment.getSegmentIndex(), segment.getTransferHash(), segment.getLength());
    }
}

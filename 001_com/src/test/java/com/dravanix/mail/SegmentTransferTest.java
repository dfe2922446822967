/*
 * Drives segmented uploads through the REST upload transfer manager. uploadSegmentToFile writes
 * each indexed segment into a storage slot and records its transfer hash, commitUploadedSegment
 * compares a given hash with it, and commitFileUpload closes the file. The first test follows two
 * segments through to reading them back. The second shows that a mismatching hash removes the file
 * node.
 */
package com.dravanix.mail;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayInputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.model.IUser;
import com.dravanix.storage.exception.StorageReadException;

/**
 * Attachments of a secure mail travel in segments: each is written encrypted into a storage slot, committed
 * against its transfer hash and then read back unchanged.
 */
class SegmentTransferTest extends AbstractMailTest {

    @Test
    void uploadedSegmentsAreCommittedAndReadBackAsWritten() throws Exception {
        IUser sender = createUser("sender");
        IDeliveryShare share = createShare(sender, 10);
        // The 41 ASCII characters repeated 50 times give 2050 bytes; with 9 more for the second
        // segment, the file is registered with 2059 bytes.
        byte[] first = bytes("Quarterly report, strictly confidential. ".repeat(50));
        byte[] second = bytes("Appendix.");
        IFileNode file = registerFile(share, "report.txt", first.length + second.length);
        restUploadTransferManager.uploadSegmentToFile(new ByteArrayInputStream(first), first.length, first.length,
                file.getUuid(), 0);
        restUploadTransferManager.uploadSegmentToFile(new ByteArrayInputStream(second), second.length,
                second.length, file.getUuid(), 1);

        ISegment segment = segmentOf(file, 0);
        // The transfer hash is {MD5} followed by the hex MD5 of the plain bytes that were sent.
        assertThat(segment.getTransferHash()).isEqualTo("{MD5}" + DigestUtils.md5Hex(first));
        assertThat(segment.getLength()).isEqualTo(first.length);
        // Until it is committed, the slot cannot be read, so the read is expected to throw.
        assertThatThrownBy(() -> readStorage(segment.getStorageSlotUuid())).isInstanceOf(StorageReadException.class);

        restUploadTransferManager.commitUploadedSegment(file.getUuid(), 0, segment.getTransferHash(), first.length);
        // The test expects state 1 after the first of the two segments is committed, and state 3
        // once both segments and the file upload are committed.
        assertThat(fileNodeRepository.findByUuid(file.getUuid()).getState()).isEqualTo(1);
        restUploadTransferManager.commitUploadedSegment(file.getUuid(), 1, segmentOf(file, 1).getTransferHash(),
                second.length);
        restUploadTransferManager.commitFileUpload(file.getUuid());

        assertThat(fileNodeRepository.findByUuid(file.getUuid()).getState()).isEqualTo(3);
        assertThat(uploadManager.findUploadTicketByFileNodeUuid(file.getUuid()).getBytesCommitted())
                .isEqualTo(first.length + second.length);
        assertThat(readStorage(segment.getStorageSlotUuid())).isEqualTo(first);
        assertThat(readStorage(segmentOf(file, 1).getStorageSlotUuid())).isEqualTo(second);
        // With both segments committed and the file upload closed, a further segment at index 2 is
        // expected to fail with IllegalAccessError.
        assertThatThrownBy(() -> restUploadTransferManager.uploadSegmentToFile(new ByteArrayInputStream(second),
                second.length, second.length, file.getUuid(), 2)).isInstanceOf(IllegalAccessError.class);
    }

    @Test
    void segmentWhoseHashDiffersFromTheClientsRemovesTheFile() throws Exception {
        IUser sender = createUser("sender");
        IDeliveryShare share = createShare(sender, 10);
        byte[] content = bytes("tampered on the way");
        IFileNode file = uploadFile(share, "tampered.txt", content);

        // The hash given is of other text, so the comparison fails; the test expects
        // IllegalArgumentException here and, below, that the file node is gone.
        assertThatThrownBy(() -> restUploadTransferManager.commitUploadedSegment(file.getUuid(), 0,
                "{MD5}" + DigestUtils.md5Hex("something else"), content.length))
                .isInstanceOf(IllegalArgumentException.class);

        assertThat(fileNodeRepository.findByUuid(file.getUuid())).isNull();
    }
}

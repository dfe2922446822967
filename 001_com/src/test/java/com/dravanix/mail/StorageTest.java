/*
 * Exercises the storage manager on one slot. allocate reserves a slot by size and write stores the
 * bytes. resolveContentReference reports encryption and the fingerprint, commit makes the slot
 * readable, and copy and delete act on whole slots. The order matters: reads fail before commit
 * and again after delete.
 */
package com.dravanix.mail;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import com.dravanix.storage.StorageContentReference;
import com.dravanix.storage.exception.StorageCommitException;
import com.dravanix.storage.exception.StorageReadException;

/**
 * The storage slots that hold the attachments: written encrypted to disk, readable only once committed with the
 * fingerprint of what was written, copied and deleted as a whole.
 */
class StorageTest extends AbstractMailTest {

    @Value("${dravanix.storage.home}")
    private Path storageHome;

    @Test
    void slotIsEncryptedOnDiskAndReadsBackOnlyAfterCommitWithItsFingerprint() throws Exception {
        byte[] content = bytes("Attachment content that must never lie in plain text on the disk. ".repeat(20));
        StorageContentReference reference = storageManager.allocate(content.length);
        String slot = reference.getSlotUuid();

        storageManager.write(reference, new ByteArrayInputStream(content));

        StorageContentReference written = storageManager.resolveContentReference(slot);
        assertThat(written.isEncrypted()).isTrue();
        assertThat(written.getFingerprint()).isEqualTo("{MD5}" + DigestUtils.md5Hex(content));
        // The uncommitted slot lies under the storage home, in a folder named by the first
        // character of its uuid, as the file uuid.bin.tmp.
        byte[] onDisk = Files.readAllBytes(storageHome.resolve(slot.substring(0, 1)).resolve(slot + ".bin.tmp"));
        // ISO-8859-1 maps every byte to exactly one character, so arbitrary encrypted bytes become
        // a string that can be searched for the plain phrase.
        assertThat(new String(onDisk, java.nio.charset.StandardCharsets.ISO_8859_1)).doesNotContain("plain text");
        assertThatThrownBy(() -> readStorage(slot)).isInstanceOf(StorageReadException.class);
        // A fingerprint of other content is refused, and the slot stays uncommitted.
        assertThatThrownBy(() -> storageManager.commit(written, "{MD5}" + DigestUtils.md5Hex("other")))
                .isInstanceOf(StorageCommitException.class);

        // Committed with the bare hex digest, without the {MD5} prefix that the fingerprint
        // carries, and the test expects this to succeed.
        storageManager.commit(written, DigestUtils.md5Hex(content));

        assertThat(readStorage(slot)).isEqualTo(content);
        String copy = storageManager.copy(slot).getSlotUuid();
        assertThat(readStorage(copy)).isEqualTo(content);

        storageManager.delete(slot);

        assertThatThrownBy(() -> readStorage(slot)).isInstanceOf(StorageReadException.class);
        // The copy has its own slot, so it still reads back after the original is deleted.
        assertThat(readStorage(copy)).isEqualTo(content);
        storageManager.delete(copy);
    }
}

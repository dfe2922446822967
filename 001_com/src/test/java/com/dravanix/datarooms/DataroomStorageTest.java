package com.dravanix.datarooms;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.file.model.FileDeleted;

/**
 * §1.7 storage: a data room file's content lies on disk encrypted, in a .bin file of its storage slot next to the
 * slot's .dat description, and both go when the file is deleted.
 */
class DataroomStorageTest extends AbstractDataroomTest {

    @Value("${dravanix.storage.home}")
    Path storageHome;

    @Test
    void contentIsStoredEncryptedAndRemovedWithItsFile() throws IOException {
        var owner = user("owner");
        var room = ParentId.from(dataroom(unique("Room"), owner));
        byte[] content = "CONFIDENTIAL merger plan, do not forward".repeat(20).getBytes(StandardCharsets.UTF_8);

        var file = intendFile(room, "plan.txt", content.length, owner);
        String slot = upload(file, owner, content).getAtStorageSlot().getId().toString();
        Path slotDirectory = storageHome.resolve(slot.substring(0, 1));
        Path bin = slotDirectory.resolve(slot + ".bin");

        assertThat(bin).exists();
        assertThat(slotDirectory.resolve(slot + ".dat")).exists();
        assertThat(new String(Files.readAllBytes(bin), StandardCharsets.ISO_8859_1)).doesNotContain("CONFIDENTIAL");

        files.trigger(FileDeleted.now(file.id()));

        assertThat(bin).doesNotExist();
        assertThat(slotDirectory.resolve(slot + ".dat")).doesNotExist();
    }
}

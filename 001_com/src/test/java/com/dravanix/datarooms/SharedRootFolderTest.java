package com.dravanix.datarooms;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.model.Share;

/**
 * Job 33 below the login gate: the share manager stores a new shared root folder under an identifier of its own,
 * also when another root folder has the same name.
 */
class SharedRootFolderTest extends AbstractApplicationTest {

    @Autowired
    IShareManager shareManager;

    @Test
    void aRootFolderIsStoredUnderAnIdentifierOfItsOwn() throws Exception {
        String name = AbstractDataroomTest.unique("Projects");

        Share first = (Share) shareManager.saveShare(new Share(name));
        Share second = (Share) shareManager.saveShare(new Share(name));

        assertThat(first.getId()).isNotNull();
        assertThat(first.getShareId()).isEqualTo(first.getId());
        assertThat(first.getIdentifier()).isNotBlank().isNotEqualTo(second.getIdentifier());
        assertThat(shareManager.findShareByIdentifier(first.getIdentifier()).getName()).isEqualTo(name);
    }
}

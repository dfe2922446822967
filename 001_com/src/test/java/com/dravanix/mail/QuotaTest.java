/*
 * Checks a sender's group storage quota against the upload ticket of one of the sender's shares.
 * The sender joins a group whose quota setting is 2000, and files are registered on the share.
 * checkTicketOf then finds the ticket by the share uuid and has the quota manager check it inside
 * a transaction.
 */
package com.dravanix.mail;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dravanix.exception.transfer.TransferQuotaExceededException;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.quota.IQuotaManager;
import com.dravanix.server.manager.quota.Quota;

/**
 * The storage quota of the sender's groups limits what an upload ticket of the sender's delivery may bring.
 */
class QuotaTest extends AbstractMailTest {

    @Autowired
    private IQuotaManager quotaManager;

    private void checkTicketOf(IDeliveryShare share) throws Exception {
        inTransaction(() -> {
            try {
                quotaManager.checkTransferTicketGroupsQuota(uploadManager.findUploadTicketByShareUuid(share.getUuid()));
            } catch (TransferQuotaExceededException e) {
                // The quota failure is rewrapped so that the test can assert on it as the cause.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void uploadTicketBeyondTheGroupQuotaOfTheSenderIsRefused() throws Exception {
        IUser sender = createUser("sender");
        joinGroupWithSetting(sender, "dravanix.storage.quota", "2000");
        assertThat(quotaManager.getBytesAvailableForUser(sender.getUuid())).isEqualTo(2000L);
        // A user in no group with a quota setting gets Quota.UNLIMITED.
        assertThat(quotaManager.getBytesAvailableForUser(createUser("other").getUuid())).isEqualTo(Quota.UNLIMITED);

        IDeliveryShare share = createShare(sender, 10);
        registerFile(share, "fits.bin", 1500);
        checkTicketOf(share);
        // 1500 + 501 = 2001 bytes, one byte past the group's 2000, so the next check is expected
        // to fail where the check at 1500 passed.
        registerFile(share, "too-much.bin", 501);

        assertThatThrownBy(() -> checkTicketOf(share)).hasCauseInstanceOf(TransferQuotaExceededException.class);
    }
}

/*
 * Checks the clean-up paths of secure mails by calling the cron beans' work directly instead of
 * waiting for their schedule. Tests make data look old by rewriting creation or last-action dates
 * with JPQL bulk updates through the EntityManager. They then run the bean and inspect file nodes,
 * storage slots, deliveries and upload tickets. Most tests put a recent share or ticket next to
 * the old one, so the assertions also show that clean-up leaves alone whatever is not yet past its
 * limit.
 */
package com.dravanix.mail;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.concurrent.TimeUnit;

import jakarta.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IUser;
import com.dravanix.server.cron.CommittedUploadTicketCleanupCronBean;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.server.model.Message;
import com.dravanix.storage.StorageCleanupCronBean;
import com.dravanix.storage.exception.StorageReadException;

/**
 * Deletion and clean-up of secure mails: a deleted mail takes its attachments, storage and deliveries along; the
 * storage of expired deliveries is deleted and their deliveries closed; upload tickets committed long ago are
 * removed, the files they brought stay.
 */
class DeliveryCleanupTest extends AbstractMailTest {

    @Autowired
    private IDeliveryNoCycleManager deliveryNoCycleManager;
    @Autowired
    private StorageCleanupCronBean storageCleanupCronBean;
    @Autowired
    private CommittedUploadTicketCleanupCronBean committedUploadTicketCleanupCronBean;
    @Autowired
    private EntityManager entityManager;

    /** Moves the share's creation back, as if it had been created the given number of days ago. */
    private void createdDaysAgo(IDeliveryShare share, int days) {
        // A JPQL bulk update changes the row without loading the entity, and executeUpdate needs
        // an active transaction, which inTransaction provides. For example, 30 days puts the
        // creation date 30 × 86,400,000 = 2,592,000,000 ms before now.
        inTransaction(() -> entityManager.createQuery("update Share s set s.createdDate = :date where s.uuid = :uuid")
                .setParameter("date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))
                .setParameter("uuid", share.getUuid()).executeUpdate());
    }

    @Test
    void storageOfAnExpiredDeliveryIsDeletedAndItsDeliveriesClosed() throws Exception {
        IUser sender = createUser("sender");
        IUser recipient = createUser("recipient");
        IDeliveryShare expired = createShare(sender, 10);
        IFileNode expiredFile = uploadCommittedFile(expired, "old.txt", bytes("old content"));
        IDelivery delivery = inTransaction(() -> deliveryNoCycleManager.createDelivery(
                deliveryShareRepository.findByUuid(expired.getUuid()), recipient,
                userManager.findUserByUuid(sender.getUuid()), new Message("Old", "old"), true));
        IDeliveryShare current = createShare(sender, 10);
        IFileNode currentFile = uploadCommittedFile(current, "new.txt", bytes("new content"));
        // Backdating comes only after both uploads and the delivery, so everything is created
        // normally before the one share is made to look 30 days old.
        createdDaysAgo(expired, 30);

        storageCleanupCronBean.doExecute();

        assertThat(fileNodeRepository.findByUuid(expiredFile.getUuid()).getState()).isEqualTo(5);
        assertThatThrownBy(() -> readStorage(segmentOf(expiredFile, 0).getStorageSlotUuid()))
                .isInstanceOf(StorageReadException.class);
        assertThat(deliveryNoCycleManager.findDeliveryByUuid(delivery.getUuid()).getState()).isEqualTo(50);
        assertThat(fileNodeRepository.findByUuid(currentFile.getUuid()).getState()).isEqualTo(3);
        assertThat(readStorage(segmentOf(currentFile, 0).getStorageSlotUuid())).isEqualTo(bytes("new content"));
    }

    @Test
    void uploadTicketCommittedLongAgoIsRemovedButItsFileStays() throws Exception {
        IUser sender = createUser("sender");
        IDeliveryShare oldShare = createShare(sender, 10);
        IFileNode oldFile = uploadCommittedFile(oldShare, "old.txt", bytes("old"));
        IDeliveryShare recentShare = createShare(sender, 10);
        IFileNode recentFile = uploadCommittedFile(recentShare, "recent.txt", bytes("recent"));
        String oldTicket = uploadManager.findUploadTicketByShareUuid(oldShare.getUuid()).getUuid();
        String recentTicket = uploadManager.findUploadTicketByShareUuid(recentShare.getUuid()).getUuid();
        inTransaction(() -> entityManager.createQuery("update UploadTicket t set t.state = 30, t.lastActionDate = "
                        + "(case when t.uuid = :old then :longAgo else t.lastActionDate end) where t.uuid in (:old, :recent)")
                .setParameter("old", oldTicket).setParameter("recent", recentTicket)
                .setParameter("longAgo", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)).executeUpdate());

        // The single-transaction variant of the bean runs inside inTransaction, like the other
        // writing calls in these tests.
        inTransaction(() -> committedUploadTicketCleanupCronBean.doExecuteInOneTransaction());

        assertThat(uploadTicketRepository.findByUuid(oldTicket)).isNull();
        assertThat(fileNodeRepository.findByUuid(oldFile.getUuid()).getState()).isEqualTo(3);
        assertThat(uploadTicketRepository.findByUuid(recentTicket)).isNotNull();
        assertThat(fileNodeRepository.findByUuid(recentFile.getUuid())).isNotNull();
    }

    @Test
    void deletedMailTakesItsAttachmentsAndDeliveriesAlong() throws Exception {
        IUser sender = createUser("sender");
        IUser recipient = createUser("recipient");
        IDeliveryShare share = createShare(sender, 10);
        IFileNode file = uploadCommittedFile(share, "draft.txt", bytes("draft"));
        // The slot uuid is read before deletion, because the file node it comes from no longer
        // exists afterwards.
        String slot = segmentOf(file, 0).getStorageSlotUuid();
        IDelivery delivery = inTransaction(() -> deliveryNoCycleManager.createDelivery(
                deliveryShareRepository.findByUuid(share.getUuid()), recipient,
                userManager.findUserByUuid(sender.getUuid()), new Message("Draft", "draft"), true));

        shareManager.deleteDeliveryShare(share.getUuid());

        assertThat(deliveryShareRepository.findByUuid(share.getUuid())).isNull();
        assertThat(fileNodeRepository.findByUuid(file.getUuid())).isNull();
        assertThatThrownBy(() -> readStorage(slot)).isInstanceOf(StorageReadException.class);
        assertThat(deliveryNoCycleManager.findDeliveryByUuid(delivery.getUuid())).isNull();
        assertThat(uploadManager.findUploadTicketByShareUuid(share.getUuid())).isNull();
    }
}

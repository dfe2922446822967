/*
 * Covers two jobs. The reverse storage clean-up must refuse an unauthenticated API call and, when
 * run, delete the storage slots no segment references. The review job must move a waiting delivery
 * share on when no review provider is activated. The storage test stores two slots, links one to a
 * saved Segment, calls the endpoint anonymously, then runs the job bean directly and removes what
 * it created.
 */
package com.dravanix.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.server.cron.ReverseStorageCleanup;
import com.dravanix.server.cron.ReviewCronBean;
import com.dravanix.server.manager.review.IReviewProvider;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.model.DeliveryShare;
import com.dravanix.server.model.Segment;
import com.dravanix.server.persistence.misc.ISegmentRepository;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.storage.StorageContentReference;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.ResponseEntity;

/**
 * The reverse storage clean-up (started through the API) and the review job without an active AV provider.
 */
class StorageAndReviewJobsTest extends AbstractJobTest {

    @Autowired
    @Qualifier(IStorageManager.ID)
    private IStorageManager storageManager;
    @Autowired
    private ISegmentRepository segmentRepository;
    @Autowired
    private ReverseStorageCleanup reverseStorageCleanup;
    @Autowired
    private IDeliveryShareRepository deliveryShareRepository;

    @Test
    void reverseStorageCleanupIsRefusedWithoutLoginAndDeletesOnlyUnreferencedSlots() throws Exception {
        // Two committed slots; only the second gets a segment, so the job has one slot to delete
        // and one to keep.
        final String orphan = storeSlot();
        final String referenced = storeSlot();
        // A segment for a random deliverable pointing at the referenced slot; this link is what
        // keeps that slot.
        final Segment segment = segmentRepository.save(new Segment(UUID.randomUUID().toString(), 0, 4, referenced));

        // An anonymous Session subclass sends no login, so the call must fail with a 4xx status.
        final ResponseEntity<String> refused = new Session() { }.post("/api/2/reversestoragecleanup", null, String.class);
        assertThat(refused.getStatusCode().is4xxClientError()).as(refused.getStatusCode().toString()).isTrue();
        // The orphan still exists, so the refused call deleted nothing.
        assertThat(storageManager.findAllStorageSlotUuids()).contains(orphan);

        // Run directly on the bean rather than through the scheduler.
        reverseStorageCleanup.doExecute();

        assertThat(storageManager.findAllStorageSlotUuids()).doesNotContain(orphan).contains(referenced);
        // The job keeps the referenced slot, so the test removes its segment and slot itself.
        segmentRepository.delete(segment);
        storageManager.delete(referenced);
    }

    /**
     * Allocate, write, then commit with the reference's fingerprint; the slot UUID is returned for
     * the checks.
     */
    private String storeSlot() throws Exception {
        final byte[] content = "jobs".getBytes(StandardCharsets.UTF_8);
        final StorageContentReference reference = storageManager.allocate(content.length);
        storageManager.write(reference, new ByteArrayInputStream(content));
        storageManager.commit(reference, reference.getFingerprint());
        return reference.getSlotUuid();
    }

    @Test
    void reviewWithoutActiveAvProviderPassesTheWaitingShares() throws Exception {
        // Precondition: no review provider bean is activated, which is the case this test covers.
        assertThat(applicationContext.getBeansOfType(IReviewProvider.class).values())
                .noneMatch(IReviewProvider::isActivated);
        final DeliveryShare share = new DeliveryShare(unique("jobs-review"), 1, 0);
        // The share is saved in state 26; after the run it must be in state 27 with a review
        // result of zero.
        share.setState(26);
        final String uuid = deliveryShareRepository.save(share).getUuid();

        runJob("reviewingCronJob", ReviewCronBean.class);

        final var reviewed = deliveryShareRepository.findByUuid(uuid);
        assertThat(reviewed.getState()).isEqualTo(27);
        assertThat(reviewed.getReviewResult()).isZero();
    }
}

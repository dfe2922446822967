/*
 * Exercises the access-descriptor checks for end-to-end encrypted shares against the running
 * application. Tests save descriptors directly through the repository, then ask the manager or the
 * repository whether a user holds a key for every committed file, whether a delivery still waits
 * for its sender's key, and whether a share has a keyless descriptor to release. Each test creates
 * its own users and share through the inherited helpers, so no test depends on another's data, and
 * writing manager calls run inside inTransaction. The last test works through the REST API as a
 * logged-in guest and reads the stored descriptor back.
 */
package com.dravanix.mail;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.access.IAccessDescriptorManager;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.server.model.AccessDescriptor;
import com.dravanix.server.model.DeliveryTemplate;
import com.dravanix.server.model.Message;
import com.dravanix.server.persistence.misc.IAccessDescriptorRepository;

/**
 * End-to-end encrypted content: a member has access to a share once an access descriptor with an access key
 * exists for each of its committed files; a released descriptor without a key does not count, and the delivery
 * waits for its sender to hand out the key. Access released over the REST API is stored for its file and the hash of
 * the key it was encrypted with.
 */
class AccessDescriptorTest extends AbstractMailTest {

    @Autowired
    private IAccessDescriptorManager accessDescriptorManager;
    @Autowired
    private IAccessDescriptorRepository accessDescriptorRepository;
    @Autowired
    private IDeliveryNoCycleManager deliveryNoCycleManager;

    @Test
    void shareIsAccessibleWithAnAccessKeyForEveryCommittedFile() throws Exception {
        IUser sender = createUser("sender");
        IUser recipient = createUser("recipient");
        IDeliveryShare share = createShare(sender, 10);
        IFileNode first = uploadCommittedFile(share, "first.txt", bytes("first"));
        IFileNode second = uploadCommittedFile(share, "second.txt", bytes("second"));
        accessDescriptorRepository.save(new AccessDescriptor(sender.getUuid(), "key-1", "hash", first.getUuid()));
        // The recipient gets a key for the first file only, so the recipient's check stays false
        // even after the sender's check turns true.
        accessDescriptorRepository.save(new AccessDescriptor(recipient.getUuid(), "key-r", "hash", first.getUuid()));

        assertThat(accessDescriptorManager.hasUserAccessDescriptorsForAllInShare(sender.getUuid(), share.getUuid()))
                .isFalse();

        accessDescriptorRepository.save(AccessDescriptor.createReleasable(sender.getUuid(), "hash", second.getUuid()));
        assertThat(accessDescriptorManager.hasUserAccessDescriptorsForAllInShare(sender.getUuid(), share.getUuid()))
                .isFalse();

        accessDescriptorRepository.save(new AccessDescriptor(sender.getUuid(), "key-2", "hash", second.getUuid()));
        assertThat(accessDescriptorManager.hasUserAccessDescriptorsForAllInShare(sender.getUuid(), share.getUuid()))
                .isTrue();
        // The sender's keys do not cover the recipient: the check is made per user, not per share.
        assertThat(accessDescriptorManager.hasUserAccessDescriptorsForAllInShare(recipient.getUuid(),
                share.getUuid())).isFalse();

        // Wrapped in inTransaction like the other writing manager calls. It removes the
        // descriptors of the second file, so the sender loses coverage of that file and the check
        // falls back to false.
        inTransaction(() -> accessDescriptorManager.deleteAccessDescriptorsForFileNode(second));

        assertThat(accessDescriptorManager.hasUserAccessDescriptorsForAllInShare(sender.getUuid(), share.getUuid()))
                .isFalse();
    }

    @Test
    void deliveryWhoseAccessTheSenderHasNotReleasedYetIsPending() throws Exception {
        IUser sender = createUser("sender");
        IUser recipient = createUser("recipient");
        IDeliveryShare share = createShare(sender, 10);
        uploadCommittedFile(share, "secret.txt", bytes("secret"));
        String[] delivery = inTransaction(() -> {
            IDelivery created = deliveryNoCycleManager.createDelivery(deliveryShareRepository.findByUuid(share.getUuid()),
                    recipient, userManager.findUserByUuid(sender.getUuid()), new Message("Secret", "body"), true);
            return new String[] {created.getUuid(), created.getMessage().getUuid()};
        });
        assertThat(pendingDeliveriesOf(sender)).doesNotContain(delivery[0]);

        // The released descriptor belongs to the recipient and points at the delivery's message,
        // not at a file.
        AccessDescriptor released = accessDescriptorRepository.save(
                AccessDescriptor.createReleasable(recipient.getUuid(), "hash", delivery[1]));
        assertThat(pendingDeliveriesOf(sender)).contains(delivery[0]);

        released.setAccessKey("key");
        // Saves the entity that the first save returned, so its existing row is updated rather
        // than a second descriptor being added.
        accessDescriptorRepository.save(released);
        assertThat(pendingDeliveriesOf(sender)).doesNotContain(delivery[0]);
    }

    @Test
    void aDeliveryWhoseOnlyKeylessDescriptorIsOfItsMessageAsksForRelease() throws Exception {
        IUser sender = createUser("sender");
        IUser recipient = createUser("recipient");
        IDeliveryShare share = createShare(sender, 10);
        String message = inTransaction(() -> {
            IDeliveryShare managed = deliveryShareRepository.findByUuid(share.getUuid());
            managed.setDeliveryTemplate(new DeliveryTemplate(new Message("Secret", "body"), "en", List.of(recipient.getEmail())));
            return deliveryNoCycleManager.createDelivery(managed, recipient, userManager.findUserByUuid(sender.getUuid()),
                    managed.getDeliveryTemplate().getMessage(), true).getMessage().getUuid();
        });
        assertThat(accessDescriptorRepository.isAccessDescriptorReleasableByDeliveryShare(share.getUuid())).isFalse();

        accessDescriptorRepository.save(AccessDescriptor.createReleasable(recipient.getUuid(), "hash", message));
        assertThat(accessDescriptorRepository.isAccessDescriptorReleasableByDeliveryShare(share.getUuid())).isTrue();
    }

    /**
     * Maps the deliveries that the manager reports as redistributable, pending and encrypted for
     * the given sender to their uuids, so tests can check membership by delivery uuid.
     */
    private List<String> pendingDeliveriesOf(IUser sender) {
        return deliveryNoCycleManager.findRedistributablePendingEncryptedDeliveriesForUser(sender.getUuid()).stream()
                .map(IDelivery::getUuid).toList();
    }

    @Test
    void accessReleasedOverRestIsStoredForItsFileAndKeyHash() throws Exception {
        // The setup wizard is finished first, as in every REST-based test of these files.
        finishSetupWizard();
        IUser sender = createLoginUser("sender", "GROUP_GUEST");
        IFileNode file = uploadCommittedFile(createShare(sender, 30), "secret.txt", bytes("secret"));

        assertThat(loggedIn(sender).post("/api/2/key/access/list", Map.of("accessDescriptors", List.of(Map.of(
                "accessKey", "key", "accessibleUuid", file.getUuid(), "publicKeyHash", "hash"))), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.OK);

        assertThat(accessDescriptorRepository.findAllByAccessibleUuid(file.getUuid())).singleElement()
                .satisfies(descriptor -> {
                    assertThat(descriptor.getUserUuid()).isEqualTo(sender.getUuid());
                    assertThat(descriptor.getPublicKeyHash()).isEqualTo("hash");
                    assertThat(descriptor.getAccessKey()).isEqualTo("key");
                });
    }
}

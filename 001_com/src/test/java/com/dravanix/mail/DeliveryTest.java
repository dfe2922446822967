package com.dravanix.mail;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import java.io.Serializable;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.exception.NoRecipientsForShareAvailableException;
import com.dravanix.exception.RecipientNotAllowedException;
import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.exception.validation.MaxBodyLengthException;
import com.dravanix.exception.validation.MaxSubjectLengthException;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.INode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.secumails.domain.delivery.application.DeleteDeliveryFromInbox;
import com.dravanix.secumails.domain.delivery.application.GetInbox;
import com.dravanix.secumails.domain.delivery.application.GetInboxDeliveryService;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.InboxDeliveryToDisplay;
import com.dravanix.secumails.domain.delivery.application.model.InboxDeliveryFilter;
import com.dravanix.server.cron.ReviewCronBean;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.server.manager.download.DownloadManagerImpl;
import com.dravanix.server.manager.recipient.IRecipientManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.review.IReviewManager;
import com.dravanix.server.manager.review.IReviewManager.FileReviewResult;
import com.dravanix.server.manager.state.IStateManager;
import com.dravanix.server.model.Message;
import com.dravanix.server.model.UserGroup;
import com.dravanix.server.persistence.misc.IEmailNotificationRepository;
import com.dravanix.server.util.PageInformation;

/**
 * A delivery of a secure mail: the recipient gets it in the inbox once the share is reviewed, opens it and may
 * download its attachments; sending checks the message and the recipients first.
 */
class DeliveryTest extends AbstractMailTest {

    /** The SMTP server that the notification mails go to while a test points the server's SMTP settings at it. */
    @RegisterExtension
    static final GreenMailExtension SMTP_SERVER = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withPerMethodLifecycle(false);

    @Autowired
    private IRecipientManager recipientManager;
    @Autowired
    private IDeliveryManager deliveryManager;
    @Autowired
    private IDeliveryNoCycleManager deliveryNoCycleManager;
    @Autowired
    private IStateManager stateManager;
    @Autowired
    private IReviewManager reviewManager;
    @Autowired
    private ReviewCronBean reviewCronBean;
    @Autowired
    private DownloadManagerImpl downloadManager;
    @Autowired
    private GetInbox getInbox;
    @Autowired
    private GetInboxDeliveryService getInboxDeliveryService;
    @Autowired
    private DeleteDeliveryFromInbox deleteDeliveryFromInbox;
    @Autowired
    private IConfigManager configManager;
    @Autowired
    private ISecurityManager securityManager;
    @Autowired
    private IEmailNotificationRepository emailNotificationRepository;
    @Autowired
    private Scheduler scheduler;

    /**
     * Creates the recipient's delivery of the share and moves share and delivery on as sending does: the
     * delivery is notified (state 10), the share is sent (25) and waits for its review (26).
     */
    private IDelivery deliver(IDeliveryShare share, IUser sender, IRecipient recipient, String subject, String body) {
        return inTransaction(() -> {
            IDeliveryShare managed = deliveryShareRepository.findByUuid(share.getUuid());
            IDelivery delivery = deliveryNoCycleManager.createDelivery(managed, recipient,
                    userManager.findUserByUuid(sender.getUuid()), new Message(subject, body), true);
            deliveryNoCycleManager.sendDelivery(delivery, true);
            stateManager.transitionTo(managed, 25);
            stateManager.transitionTo(managed, 26);
            return delivery;
        });
    }

    private List<InboxDeliveryToDisplay> inboxOf(IUser user) {
        return inboxOf(user, null);
    }

    private List<InboxDeliveryToDisplay> inboxOf(IUser user, String searchTerm) {
        return inTransaction(() -> getInbox.getInbox(user, new InboxDeliveryFilter(null, searchTerm),
                new PageInformation(0, 50, "createdDate", "desc")).deliveries());
    }

    @Test
    void deliveryReachesTheRecipientsInboxAndDownloadOnlyAfterReview() throws Exception {
        IUser sender = createUser("sender");
        String recipientAddress = uniqueAddress("recipient");
        IRecipient recipient = recipientManager.createOrGetRecipient(recipientAddress);
        assertThat(recipientManager.createOrGetRecipient(recipientAddress).getUuid()).isEqualTo(recipient.getUuid());
        IUser recipientUser = userManager.findUserByUuid(recipient.getUuid());
        IDeliveryShare share = createShare(sender, 10);
        IFileNode file = uploadCommittedFile(share, "contract.pdf", bytes("%PDF contract"));

        IDelivery delivery = deliver(share, sender, recipient, "Contract", "Please sign.");

        assertThat(deliveryManager.findDeliveryByDeliveryShareUuidAndRecipient(share.getUuid(), recipientUser)
                .getUuid()).isEqualTo(delivery.getUuid());
        assertThat(deliveryManager.findDeliverySharesForReview()).extracting(INode::getUuid).contains(share.getUuid());
        assertThat(inboxOf(recipientUser)).isEmpty();
        assertThatThrownBy(() -> downloadManager.createDownloadTicket(Set.<INode>of(file), "test-agent"))
                .isInstanceOf(ReviewNotYetFinishedException.class);

        reviewCronBean.doExecute();

        IDeliveryShare reviewed = deliveryShareRepository.findByUuid(share.getUuid());
        assertThat(reviewed.getState()).isEqualTo(27);
        assertThat(reviewManager.wasReviewSuccessful(reviewed)).isTrue();
        assertThat(reviewManager.reviewFile(FileId.from(UUID.fromString(file.getUuid()))))
                .isEqualTo(FileReviewResult.PROVIDERS_ARE_NOT_ACTIVATED);
        List<InboxDeliveryToDisplay> inbox = inboxOf(recipientUser);
        assertThat(inbox).hasSize(1);
        assertThat(inbox.get(0).metadata().getDeliveryUuid()).isEqualTo(delivery.getUuid());
        assertThat(inbox.get(0).metadata().getSubject()).isEqualTo("Contract");
        assertThat(inbox.get(0).metadata().getState()).isEqualTo(DeliveryState.NOTIFY_SENT);
        assertThat(inbox.get(0).attachments()).singleElement()
                .satisfies(attachment -> assertThat(attachment.name()).isEqualTo("contract.pdf"));
        assertThat(inTransaction(() -> getInboxDeliveryService.getDelivery(recipientUser, delivery.getUuid()))
                .isRight()).isTrue();
        assertThat(inTransaction(() -> getInboxDeliveryService.getDelivery(sender, delivery.getUuid()))
                .isLeft()).isTrue();

        IDownloadTicket ticket = downloadManager.createDownloadTicket(Set.<INode>of(file), "test-agent");
        assertThat(ticket.getFileUuids()).containsExactly(file.getUuid());
    }

    @Test
    void onlyTheRecipientRemovesADeliveryFromTheInbox() throws Exception {
        IUser sender = createUser("sender");
        IUser recipient = createUser("recipient");
        IDeliveryShare share = createShare(sender, 10);
        uploadCommittedFile(share, "notes.txt", bytes("notes"));
        IDelivery delivery = deliver(share, sender, recipient, "Notes", "See attachment.");
        reviewCronBean.doExecute();

        assertThatThrownBy(() -> inTransaction(() -> deleteDeliveryFromInbox.deleteDelivery(sender,
                delivery.getUuid()))).isInstanceOf(IllegalStateException.class);
        assertThat(inboxOf(recipient)).hasSize(1);

        inTransaction(() -> deleteDeliveryFromInbox.deleteDelivery(recipient, delivery.getUuid()));

        assertThat(inboxOf(recipient)).isEmpty();
        assertThat(deliveryNoCycleManager.findDeliveryByUuid(delivery.getUuid()).getState()).isEqualTo(60);
    }

    @Test
    void messageIsCheckedBeforeAnythingIsRegistered() {
        IUser sender = createUser("sender");
        IDeliveryShare share = createShare(sender, 10);
        List<String> recipients = List.of(uniqueAddress("recipient"));

        assertThatThrownBy(() -> deliveryManager.registerDeliveries(share, new Message("Hello", "body"), List.of()))
                .isInstanceOf(NoRecipientsForShareAvailableException.class);
        assertThatThrownBy(() -> deliveryManager.registerDeliveries(share, new Message("s".repeat(256), "body"),
                recipients)).isInstanceOf(MaxSubjectLengthException.class);
        assertThatThrownBy(() -> deliveryManager.registerDeliveries(share, new Message("Hello",
                "b".repeat(100_001)), recipients)).isInstanceOf(MaxBodyLengthException.class);

        IDeliveryShare sent = inTransaction(() -> {
            IDeliveryShare managed = deliveryShareRepository.findByUuid(share.getUuid());
            stateManager.transitionTo(managed, 25);
            return managed;
        });
        assertThatThrownBy(() -> deliveryManager.registerDeliveries(sent, new Message("Hello", "body"), recipients))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("already sent");
    }

    @Test
    void recipientsRefusedByTheSendersGroupPolicyAreAllNamed() throws Exception {
        IUser sender = createUser("sender");
        joinGroupWithSetting(sender, "dravanix.policy.recipient.blacklist", "*@blocked.example.com");
        String allowed = createUser("recipient").getAddress();
        List<String> recipients = List.of("first@blocked.example.com", allowed, "second@blocked.example.com");

        assertThatThrownBy(() -> inTransaction(() -> checkRecipients(recipients, sender)))
                .hasCauseInstanceOf(RecipientNotAllowedException.class)
                .hasMessageContaining("first@blocked.example.com, second@blocked.example.com")
                .hasMessageNotContaining(allowed);
        inTransaction(() -> checkRecipients(List.of(allowed), sender));
    }

    private void checkRecipients(List<String> recipients, IUser sender) {
        try {
            deliveryManager.checkRecipients(recipients, userManager.findUserByUuid(sender.getUuid()), true);
        } catch (RecipientNotAllowedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void inboxSearchMatchesSubjectAndSenderLiterally() throws Exception {
        IUser sender = createUser("sender");
        IUser recipient = createUser("recipient");
        IDeliveryShare contract = createShare(sender, 10);
        uploadCommittedFile(contract, "contract.pdf", bytes("contract"));
        deliver(contract, sender, recipient, "Contract 2024", "Please sign.");
        IDeliveryShare discount = createShare(sender, 10);
        uploadCommittedFile(discount, "offer.pdf", bytes("offer"));
        deliver(discount, sender, recipient, "50% discount", "Offer.");
        reviewCronBean.doExecute();

        assertThat(inboxOf(recipient, "CONTRACT")).extracting(d -> d.metadata().getSubject())
                .containsExactly("Contract 2024");
        assertThat(inboxOf(recipient, "%")).extracting(d -> d.metadata().getSubject())
                .containsExactly("50% discount");
        assertThat(inboxOf(recipient, "2_24")).isEmpty();
        assertThat(inboxOf(recipient, sender.getAddress().substring(0, 15))).hasSize(2);
    }

    /**
     * A sender who may log in (a guest, who needs no seat) and send to anybody.
     */
    private IUser loginSender() {
        IUserGroup external = securityManager.saveUserGroup(new UserGroup("mail-test-" + UUID.randomUUID()),
                Set.of(securityManager.findRoleByName("ROLE_SENDER_EXTERNAL")));
        return createLoginUser("sender", "GROUP_GUEST", external.getName());
    }

    /**
     * Sends a secure mail with one attachment as the clients do over REST: registers the mail, uploads the file by
     * one segment, commits segment and file and sends the mail, which then waits for its review.
     */
    @SuppressWarnings("unchecked")
    private String sendMail(Session session, String subject, String... recipients) {
        Map<String, Object> mail = (Map<String, Object>) session.post("/api/2/mail", Map.of("mail", Map.of("subject",
                subject, "body", "See attachment.", "securityLevel", 10, "bccRecipients", List.of(recipients))), Map.class)
                .getBody().get("mail");
        String shareUuid = (String) mail.get("uuid");
        byte[] content = bytes("%PDF report");
        Map<String, Object> file = (Map<String, Object>) session.post("/api/2/folder/" + shareUuid + "/file",
                Map.of("file", Map.of("name", "report.pdf", "contentLength", content.length)), Map.class).getBody().get("file");
        String fileUuid = (String) file.get("uuid");
        MultiValueMap<String, Object> segment = new LinkedMultiValueMap<>();
        segment.add("files", new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return "report.pdf";
            }
        });
        segment.add("contentLength", content.length);
        HttpHeaders multipart = new HttpHeaders();
        multipart.setContentType(MediaType.MULTIPART_FORM_DATA);
        session.exchange(HttpMethod.POST, "/api/2/file/" + fileUuid + "/upload/0", segment, String.class, multipart);
        session.post("/api/2/file/" + fileUuid + "/upload/0/commit", Map.of("segment", Map.of("transferLength",
                content.length)), String.class);
        session.post("/api/2/file/" + fileUuid + "/upload/commit", null, String.class);
        assertThat(session.post("/api/2/mail/" + shareUuid + "/send", null, String.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        return shareUuid;
    }

    @Test
    void aReviewedMailReachesBothRecipientsWithAPlainTextLinkToTheirDelivery() throws Exception {
        finishSetupWizard();
        IUser first = createUser("first");
        IUser second = createUser("second");
        String shareUuid = sendMail(loggedIn(loginSender()), "Zahlen f\u00fcr Q2", first.getEmail(), second.getEmail());

        reviewCronBean.doExecute();

        assertThat(deliveryShareRepository.findByUuid(shareUuid).getState()).isEqualTo(27);
        Serializable smtpPort = configManager.findValue("dravanix.email.smtp.port");
        configManager.saveValue("dravanix.email.smtp.port", SMTP_SERVER.getSmtp().getPort());
        try {
            scheduler.triggerJob(JobKey.jobKey("reliableEmailSendJob"));
            await().atMost(Duration.ofSeconds(60)).until(() -> SMTP_SERVER.getReceivedMessagesForDomain(first.getEmail())
                    .length > 0 && SMTP_SERVER.getReceivedMessagesForDomain(second.getEmail()).length > 0);
        } finally {
            configManager.saveValue("dravanix.email.smtp.port", smtpPort);
        }
        for (IUser recipient : List.of(first, second)) {
            MimeMessage mail = SMTP_SERVER.getReceivedMessagesForDomain(recipient.getEmail())[0];
            String link = configManager.findValueString("dravanix.base.url") + "/download/"
                    + deliveryManager.findDeliveryByDeliveryShareUuidAndRecipient(shareUuid, recipient).getUuid();
            assertThat(mail.getSubject()).isEqualTo("[DRAVANIX] Zahlen f\u00fcr Q2");
            // The plain-text part: the link whole on a line of its own, characters instead of HTML entities.
            String plainText = (String) ((MimeMultipart) mail.getContent()).getBodyPart(0).getContent();
            assertThat(plainText.lines()).contains(link, "Zahlen f\u00fcr Q2");
            assertThat(plainText).doesNotContainPattern("&\\w+;");
        }
    }

    @Test
    void aMailTheScannerRefusesIsReportedToItsSenderAndTheReviewTeam() throws Exception {
        finishSetupWizard();
        IUser sender = loginSender();
        IUser recipient = createUser("recipient");
        String reviewTeam = uniqueAddress("review-team");
        // ClamAV is asked at a port where nothing listens: the share cannot be scanned, which blocks it.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        configManager.saveValues(Map.of("dravanix.reviewing.provider.clamav.port", closedPort,
                "dravanix.reviewing.notification.mails", new String[] {reviewTeam},
                "dravanix.reviewing.provider.clamav.activated", true));
        String shareUuid;
        try {
            shareUuid = sendMail(loggedIn(sender), "Invoice", recipient.getEmail());
            reviewCronBean.doExecute();
        } finally {
            configManager.saveValues(Map.of("dravanix.reviewing.provider.clamav.activated", false,
                    "dravanix.reviewing.notification.mails", new String[0]));
        }

        assertThat(deliveryShareRepository.findByUuid(shareUuid).getState()).isEqualTo(28);
        assertThat(emailNotificationRepository.findAll()).filteredOn(mail -> "ReviewFailed".equals(mail.getNotificationType()))
                .extracting(mail -> mail.getToAddress()).contains(sender.getEmail(), reviewTeam);
        assertThat(emailNotificationRepository.findAll()).noneMatch(mail -> recipient.getEmail().equals(mail.getToAddress()));
    }
}

/*
 * Drives secure mails through their life in the running application in two ways. Some tests call
 * managers and application services directly inside transactions; others act as logged-in users
 * over the REST API through the inherited Session. deliver builds a delivery by hand, while
 * sendMail creates, uploads, commits and sends a mail through the endpoints and then runs the
 * review job. Tests that change global settings (SMTP port, scanner, download protocol) put them
 * back in finally blocks, since configuration outlives a single test. An embedded GreenMail SMTP
 * server, shared by the whole class, receives the real notification mails.
 */
package com.dravanix.mail;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;
import static org.awaitility.Awaitility.await;

import java.io.Serializable;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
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
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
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
import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.notification.IEmailNotification;
import com.dravanix.secumails.domain.delivery.application.DeleteDeliveryFromInbox;
import com.dravanix.secumails.domain.delivery.application.GetInbox;
import com.dravanix.secumails.domain.delivery.application.GetInboxDeliveryService;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.InboxDeliveryToDisplay;
import com.dravanix.secumails.domain.delivery.application.model.InboxDeliveryFilter;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocoller;
import com.dravanix.server.cron.ReviewCronBean;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.server.manager.download.DownloadManagerImpl;
import com.dravanix.server.manager.recipient.IRecipientManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.review.IReviewManager;
import com.dravanix.server.manager.review.IReviewManager.FileReviewResult;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.state.IStateManager;
import com.dravanix.server.model.Message;
import com.dravanix.server.model.UserGroup;
import com.dravanix.server.notification.EmailNotification;
import com.dravanix.server.persistence.misc.IEmailNotificationRepository;
import com.dravanix.server.util.PageInformation;

/**
 * A delivery of a secure mail: the recipient gets it in the inbox once the share is reviewed, opens it and may
 * download its attachments; sending checks the message and the recipients first. Over the REST API a mail is opened
 * from its link, its notification resent, an invited recipient signs up with the code sent to the SMS gateway, the
 * mail is downloaded in the browser and forwarded. A reviewed mail notifies its recipients, a refused one its sender
 * and the review team.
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
    private ISecurityManager securityManager;
    @Autowired
    private IConfigManager configManager;
    @Autowired
    private IEmailNotificationRepository emailNotificationRepository;
    /**
     * The qualifier selects the bean that records download protocols, which the browser-download
     * test reads back.
     */
    @Autowired
    @Qualifier("downloadProtocol")
    private DownloadProtocoller downloadProtocoller;
    /**
     * The Quartz scheduler, used to trigger the reliable email send job at once instead of waiting
     * for its next run.
     */
    @Autowired
    private Scheduler scheduler;

    /**
     * Creates the recipient's delivery of the share and moves share and delivery on as sending does: the
     * delivery is notified (state 10), the share is sent (25) and waits for its review (26).
     */
    private IDelivery deliver(IDeliveryShare share, IUser sender, IRecipient recipient, String subject, String body) {
        return inTransaction(() -> {
            // All steps run in one transaction on the share loaded again by uuid, so the state
            // transitions apply to a managed entity rather than to the instance passed in.
            IDeliveryShare managed = deliveryShareRepository.findByUuid(share.getUuid());
            IDelivery delivery = deliveryNoCycleManager.createDelivery(managed, recipient,
                    userManager.findUserByUuid(sender.getUuid()), new Message(subject, body), true);
            deliveryNoCycleManager.sendDelivery(delivery, true);
            // After these transitions the share is listed by findDeliverySharesForReview, and the
            // review job picks it up from there.
            stateManager.transitionTo(managed, 25);
            stateManager.transitionTo(managed, 26);
            return delivery;
        });
    }

    /**
     * Sends a mail with one attachment over the REST API, as the sender's client does, and lets the review job pass
     * it; returns the uuid of the mail (its delivery share).
     */
    private String sendMail(Session sender, String subject, String attachment, String... recipients) {
        // The mail is created with its recipients as bcc. Its uuid also serves as the folder that
        // the attachment file is created in.
        Map<?, ?> mail = (Map<?, ?>) sender.post("/api/2/mail", Map.of("mail", Map.of("subject", subject, "body",
                "See the attachment.", "securityLevel", 10, "bccRecipients", List.of(recipients))), Map.class)
                .getBody().get("mail");
        // The file is announced with its content length before any bytes are sent. length() is
        // used as the byte count, which holds for the ASCII texts the tests pass; for example,
        // "offer text" is 10 characters and 10 bytes.
        Map<?, ?> file = (Map<?, ?>) sender.post("/api/2/folder/" + mail.get("uuid") + "/file", Map.of("file",
                Map.of("name", "attachment.txt", "contentLength", attachment.length())), Map.class)
                .getBody().get("file");
        MultiValueMap<String, Object> segment = new LinkedMultiValueMap<>();
        // ByteArrayResource has no file name of its own. Overriding getFilename gives the
        // multipart part a filename, so it is sent as a file rather than a plain form field.
        segment.add("files", new ByteArrayResource(bytes(attachment)) {
            @Override
            public String getFilename() {
                return "attachment.txt";
            }
        });
        HttpHeaders multipart = new HttpHeaders();
        multipart.setContentType(MediaType.MULTIPART_FORM_DATA);
        String fileApi = "/api/2/file/" + file.get("uuid") + "/upload";
        // The order is: upload the single segment 0, commit it with the transferred length, commit
        // the file, then send the mail.
        sender.exchange(HttpMethod.POST, fileApi + "/0", segment, String.class, multipart);
        sender.post(fileApi + "/0/commit", Map.of("segment", Map.of("transferLength", attachment.length())),
                String.class);
        sender.post(fileApi + "/commit", null, String.class);
        ResponseEntity<Map> sent = sender.post("/api/2/mail/" + mail.get("uuid") + "/send", null, Map.class);
        assertThat(sent.getStatusCode()).isEqualTo(HttpStatus.OK);
        // the answer names the sender's own delivery, not one of a recipient
        Object ownerDelivery = ((Map<?, ?>) sent.getBody().get("mail")).get("ownerDeliveryUuid");
        assertThat(deliveryManager.findDeliveriesByShare((String) mail.get("uuid")))
                .filteredOn(delivery -> delivery.getUuid().equals(ownerDelivery))
                .singleElement().matches(delivery -> delivery.getRecipient() == null, "has no recipient");
        // Running the review job here means every caller receives a mail that has already been
        // reviewed. It has either passed (state 27) or, when the scanner cannot be reached as in
        // the last test, been refused (state 28).
        reviewCronBean.doExecute();
        return (String) mail.get("uuid");
    }

    /**
     * A guest who may send to other guests: a member of GROUP_GUEST and of a group of its own with
     * ROLE_SENDER_EXTERNAL (a guest needs no licence seat).
     */
    private IUser guestSender() {
        // A random group name gives each call its own group, so repeated calls within and across
        // tests do not collide.
        String group = "mail-sender-" + UUID.randomUUID();
        securityManager.saveUserGroup(new UserGroup(group),
                Set.<IRole>of(securityManager.findRoleByName("ROLE_SENDER_EXTERNAL")));
        return createLoginUser("sender", "GROUP_GUEST", group);
    }

    private String deliveryUuid(String mailUuid, IUser recipient) {
        // Finds the recipient's own delivery of a mail by the mail's uuid and the user; tests use
        // it to build API paths and the expected download link.
        return deliveryManager.findDeliveryByDeliveryShareUuidAndRecipient(mailUuid, recipient).getUuid();
    }

    private List<InboxDeliveryToDisplay> inboxOf(IUser user) {
        return inboxOf(user, null);
    }

    private List<InboxDeliveryToDisplay> inboxOf(IUser user, String searchTerm) {
        // Reads the first page of at most 50 deliveries, newest first by created date. A null
        // search term applies no search, as the one-argument overload relies on.
        return inTransaction(() -> getInbox.getInbox(user, new InboxDeliveryFilter(null, searchTerm),
                new PageInformation(0, 50, "createdDate", "desc")).deliveries());
    }

    @Test
    void deliveryReachesTheRecipientsInboxAndDownloadOnlyAfterReview() throws Exception {
        IUser sender = createUser("sender");
        String recipientAddress = uniqueAddress("recipient");
        IRecipient recipient = recipientManager.createOrGetRecipient(recipientAddress);
        // A second createOrGetRecipient for the same address returns the existing recipient rather
        // than a new one, and the recipient's uuid also finds it as a user.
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
        // Reviewing the file alone reports that no review provider is activated, yet the share's
        // review still counted as successful.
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

        // The same call that threw before the review now yields a ticket for exactly this one
        // file.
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
            // State 25 is the transition deliver makes when it sends, and it is enough for
            // registerDeliveries to treat the share as already sent.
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
            // IllegalStateException(Throwable) takes the cause's toString as its message, so the
            // test can find the refused addresses in the outer message and the original type as
            // its cause.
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

    @Test
    void recipientOpensTheMailFromItsLinkAndTheSenderResendsTheNotification() {
        finishSetupWizard();
        IUser senderUser = guestSender();
        Session sender = loggedIn(senderUser);
        IUser recipient = createLoginUser("recipient", "GROUP_GUEST");
        String mail = sendMail(sender, "Contract", "contract text", recipient.getAddress());
        String delivery = deliveryUuid(mail, recipient);

        ResponseEntity<Map> opened = loggedIn(recipient).get("/api/2/delivery/" + delivery, Map.class);

        assertThat(opened.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat((Map<String, Object>) opened.getBody().get("mail")).containsEntry("uuid", mail)
                .containsEntry("subject", "Contract").containsEntry("from", senderUser.getAddress());
        assertThat(sender.post("/api/2/delivery/resend/" + delivery, null, String.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
    }

    @Test
    void invitedRecipientGetsTheSignUpCodeAtTheSmsGatewayAndSignsUpWithIt() {
        finishSetupWizard();
        configManager.saveValue("dravanix.tfa.email.to", "sms-gateway@example.com");
        configManager.saveValue("dravanix.tfa.email.subject", "{phone}");
        Session sender = loggedIn(guestSender());
        String address = uniqueAddress("invitee");
        String mail = sendMail(sender, "Invitation", "invitation text", address);
        IUser invitee = userManager.findUserByEmail(address);
        String delivery = deliveryUuid(mail, invitee);
        // the phone number the sender gives and the obligation the sender's group puts on an invited recipient
        securityManager.savePhoneForUser(invitee, "+4915100000014");
        securityManager.setTfaObligationOnUserAndSave(invitee, true);
        // A Session that is not logged in stands for the invitee's browser before sign-up.
        Session browser = new Session();
        // The map is mutable because the second request reuses it, with the code, password and
        // language added.
        Map<String, String> command = new HashMap<>(Map.of("address", address, "deliveryUuid", delivery));

        assertThat(browser.post("/api/2/signup/delivery/dar/send", Map.of("command", command), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.OK);

        IEmailNotification sms = emailNotificationRepository.findAll().stream()
                .filter(notification -> "+4915100000014".equals(notification.getSubject())).reduce((a, b) -> b)
                .orElseThrow();
        assertThat(sms.getToAddress()).isEqualTo("sms-gateway@example.com");
        // Keeps only the digits of the notification body as the code. For example, a body reading
        // "code: 123 456" gives "123456".
        command.putAll(Map.of("darCode", sms.getBody().replaceAll("\\D", ""), "password", LOGIN_PASSWORD,
                "language", "en"));
        assertThat(browser.post("/api/2/signup/delivery", Map.of("command", command), String.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        // After sign-up the invitee logs in with LOGIN_PASSWORD and can open the delivery.
        assertThat(loggedIn(invitee).get("/api/2/delivery/" + delivery, String.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
    }

    @Test
    void recipientDownloadsTheMailInTheBrowserAndTheDownloadProtocolNamesTheDownloader() {
        finishSetupWizard();
        IUser senderUser = guestSender();
        Session sender = loggedIn(senderUser);
        IUser recipient = createLoginUser("recipient", "GROUP_GUEST");
        String delivery = deliveryUuid(sendMail(sender, "Offer", "offer text", recipient.getAddress()), recipient);

        // Download protocols are switched on only around the download and set back to false in
        // finally, so later tests run with them off.
        configManager.saveValue("dravanix.delivery.protocol.download.enabled", true);
        ResponseEntity<String> download;
        try {
            download = loggedIn(recipient).get("/webdownload?deliveryUuid=" + delivery, String.class);
        } finally {
            configManager.saveValue("dravanix.delivery.protocol.download.enabled", false);
        }

        assertThat(download.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(download.getHeaders().getContentDisposition().getFilename()).isEqualTo("attachment.txt");
        assertThat(download.getBody()).isEqualTo("offer text");
        assertThat(downloadProtocoller.readAllDownloadProtocols()).filteredOn(protocol -> protocol.getSubject()
                .getSubject().equals("Offer") && protocol.getDownloadUserId().getId().toString()
                .equals(recipient.getUuid())).singleElement().satisfies(protocol -> assertThat(
                        protocol.getSenderUserId().getId().toString()).isEqualTo(senderUser.getUuid()));
    }

    @Test
    void theSenderSeesWhichRecipientDownloadedTheMail() {
        finishSetupWizard();
        Session sender = loggedIn(guestSender());
        IUser downloader = createLoginUser("downloader", "GROUP_GUEST");
        IUser other = createLoginUser("other", "GROUP_GUEST");
        String mail = sendMail(sender, "Contract", "contract text", downloader.getAddress(), other.getAddress());
        assertThat(loggedIn(downloader).get("/webdownload?deliveryUuid=" + deliveryUuid(mail, downloader),
                String.class).getBody()).isEqualTo("contract text");

        // the download ticket is committed when the response has been written
        await().atMost(Duration.ofSeconds(10)).untilAsserted(() -> {
            // The request is repeated inside await until the download shows up or ten seconds
            // pass.
            ResponseEntity<Map> downloads = sender.get("/api/2/mail/" + mail + "/downloads", Map.class);
            assertThat(downloads.getStatusCode()).isEqualTo(HttpStatus.OK);
            assertThat((List<Map<String, ?>>) downloads.getBody().get("recipientDownloads"))
                    .extracting(recipient -> recipient.get("recipientAddress"),
                            recipient -> ((List<?>) recipient.get("downloadTimestamps")).size())
                    .containsExactlyInAnyOrder(tuple(downloader.getAddress(), 1), tuple(other.getAddress(), 0));
        });
    }

    @Test
    void forwardingToABadAddressIsRefusedWithTheValidationError() {
        finishSetupWizard();
        IUser sender = createLoginUser("sender", "GROUP_GUEST");
        String mail = createShare(sender, 10).getUuid();

        ResponseEntity<Map> forwarded = loggedIn(sender).post("/api/2/mail/" + mail + "/forward",
                Map.of("command", Map.of("recipients", List.of("not-an-address"))), Map.class);

        assertThat(forwarded.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(forwarded.getBody()).containsEntry("error", "ValidationException")
                .containsEntry("metadata", Map.of("command.recipients", "not-an-address is invalid"));
    }

    @Test
    void aReviewedMailReachesBothRecipientsWithAPlainTextLinkToTheirDelivery() throws Exception {
        finishSetupWizard();
        IUser first = createUser("first");
        IUser second = createUser("second");
        String shareUuid = sendMail(loggedIn(guestSender()), "Zahlen f\u00fcr Q2", "figures", first.getEmail(),
                second.getEmail());

        assertThat(deliveryShareRepository.findByUuid(shareUuid).getState()).isEqualTo(27);
        // The current port is kept as the Serializable that findValue returns, so it can be
        // written back unchanged.
        Serializable smtpPort = configManager.findValue("dravanix.email.smtp.port");
        configManager.saveValue("dravanix.email.smtp.port", SMTP_SERVER.getSmtp().getPort());
        try {
            scheduler.triggerJob(JobKey.jobKey("reliableEmailSendJob"));
            // The wait ends once both recipients have at least one message, or fails after 60
            // seconds.
            await().atMost(Duration.ofSeconds(60)).until(() -> SMTP_SERVER.getReceivedMessagesForDomain(first.getEmail())
                    .length > 0 && SMTP_SERVER.getReceivedMessagesForDomain(second.getEmail()).length > 0);
        } finally {
            configManager.saveValue("dravanix.email.smtp.port", smtpPort);
        }
        for (IUser recipient : List.of(first, second)) {
            MimeMessage mail = SMTP_SERVER.getReceivedMessagesForDomain(recipient.getEmail())[0];
            // The expected link is the configured base URL, then /download/, then this recipient's
            // delivery uuid.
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
        IUser sender = guestSender();
        IUser recipient = createUser("recipient");
        String reviewTeam = uniqueAddress("review-team");
        // ClamAV is asked at a port where nothing listens: the share cannot be scanned, which blocks it.
        int closedPort;
        // Binding port 0 lets the system pick a free port, and closing the socket when the try
        // block ends leaves that port with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        configManager.saveValues(Map.of("dravanix.reviewing.provider.clamav.port", closedPort,
                "dravanix.reviewing.notification.mails", new String[] {reviewTeam},
                "dravanix.reviewing.provider.clamav.activated", true));
        String shareUuid;
        try {
            shareUuid = sendMail(loggedIn(sender), "Invoice", "invoice", recipient.getEmail());
        } finally {
            configManager.saveValues(Map.of("dravanix.reviewing.provider.clamav.activated", false,
                    "dravanix.reviewing.notification.mails", new String[0]));
        }

        assertThat(deliveryShareRepository.findByUuid(shareUuid).getState()).isEqualTo(28);
        List<EmailNotification> notices = emailNotificationRepository.findAll().stream().filter(mail -> "ReviewFailed"
                .equals(mail.getNotificationType()) && mail.getBody().contains(shareUuid)).toList();
        assertThat(notices).extracting(mail -> mail.getToAddress()).contains(sender.getEmail(), reviewTeam);
        assertThat(notices).allSatisfy(mail -> assertThat(mail.getBody()).contains("The files could not be checked.")
                .doesNotContain("reviewing.blocked"));
        assertThat(emailNotificationRepository.findAll()).noneMatch(mail -> recipient.getEmail().equals(mail.getToAddress()));
    }
}

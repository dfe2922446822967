/*
 * Calls three notification services directly and inspects the mails they leave in the email
 * notification repository. Each test creates users through the shared member helper, sets their
 * language, triggers a service and then finds the mail by recipient address. The checks cover the
 * subject and HTML body in the chosen language, HTML escaping of inserted values, and the variants
 * a service picks from its arguments: an invitation with or without a message, and a warning with
 * or without a disabled account.
 */
package com.dravanix.forms;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.dto.SubmitBoxDTO;
import com.dravanix.model.IUser;
import com.dravanix.notification.IEmailNotification;
import com.dravanix.notification.domain.notification.application.NotifyAboutLoginAccountVerificationService;
import com.dravanix.notification.domain.notification.application.NotifyAboutSubmitTicketCreatedService;
import com.dravanix.notification.domain.notification.application.NotifyUserAboutBruteForceAttackService;
import com.dravanix.server.model.transfer.SubmitTicket;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The notification mails: a service builds the mail from its texts in the recipient's language and one of the
 * layouts, and queues it for the SMTP sender.
 */
class NotificationMailTest extends AbstractFormsTest {

    @Autowired
    private NotifyAboutLoginAccountVerificationService loginAccountVerification;
    @Autowired
    private NotifyAboutSubmitTicketCreatedService submitTicketCreated;
    @Autowired
    private NotifyUserAboutBruteForceAttackService bruteForceAttack;

    /**
     * Reloads the new member by UUID before changing the language, then saves, so the returned
     * user carries the updated language.
     */
    private IUser userSpeaking(String name, String language) {
        IUser user = userManager.findUserByUuid(member(name, Map.of(), "ROLE_UI_USER").getUuid());
        userManager.updateLanguageOfUser(user, language);
        return userManager.saveUser(user);
    }

    /**
     * Asserting exactly one mail makes a duplicate queued mail fail the test. Because the users'
     * addresses carry the class's random tag, mails from other tests are never counted.
     */
    private IEmailNotification onlyMailTo(IUser user) {
        assertThat(mailsTo(user.getEmail())).hasSize(1);
        return mailsTo(user.getEmail()).get(0);
    }

    @Test
    void aVerificationCodeMailIsQueuedInTheUsersLanguageWithTheCodeEscaped() throws Exception {
        IUser german = userSpeaking("verify", "de");

        // The '<' in the code shows that inserted values are HTML-escaped in the body.
        loginAccountVerification.notifyAboutLoginAccountVerification(german, "12<34");

        IEmailNotification mail = onlyMailTo(german);
        assertThat(mail.getNotificationType()).isEqualTo("LoginAccountVerificationEmail");
        // The subject holds the umlaut as a plain character, while the body writes it as the HTML
        // entity &auml;.
        assertThat(mail.getSubject()).isEqualTo("[DRAVANIX] Ihr Best\u00e4tigungscode");
        assertThat(mail.getBody()).startsWith("<!DOCTYPE html>").contains(
                "<title>Best&auml;tigen Sie Ihre Anmeldung</title>", "<b>12&lt;34</b>");
        assertThat(mail.getFromAddress()).isNotBlank();
        // The mail is only queued, so its sent timestamp is -1.
        assertThat(mail.getSentTimestamp()).isEqualTo(-1L);
    }

    @Test
    void anInvitationWithoutSubjectAndMessageHasJustTheTextAndTheUploadButton() throws Exception {
        IUser owner = member("inviter", Map.of(), "ROLE_UI_USER");
        IUser english = userSpeaking("invited-en", "en");
        IUser german = userSpeaking("invited-de", "de");

        // The English invitation has a blank subject and a null message, so it contains only the
        // text and the upload button. The German one has a null subject but a message.
        submitTicketCreated.notifyAboutSubmitTicketCreated(new SubmitBoxDTO(owner, "Taxbox"), "key-en", " ", null,
                new SubmitTicket(0, english));
        submitTicketCreated.notifyAboutSubmitTicketCreated(new SubmitBoxDTO(owner, "Taxbox"), "key-de", null, "Bitte bis Freitag",
                new SubmitTicket(0, german));
        // The upload link is built from the configured base URL followed by the process key passed
        // to the service.
        String baseUrl = baseUrl();

        IEmailNotification plain = onlyMailTo(english);
        assertThat(plain.getSubject()).isEqualTo("[DRAVANIX] Upload your files");
        assertThat(plain.getBody()).contains("Upload your files to Taxbox", "You can now upload your files with the button below.",
                "href=\"" + baseUrl + "/webui/startProcess.html?process=key-en\"", "Upload files");
        // Only a message: the quote is headed by the mail's own subject.
        IEmailNotification quoted = onlyMailTo(german);
        assertThat(quoted.getSubject()).isEqualTo("[DRAVANIX] Laden Sie Ihre Dateien hoch");
        assertThat(quoted.getBody()).contains("Laden Sie Ihre Dateien an Taxbox hoch", "Bitte bis Freitag",
                "process=key-de", "Dateien hochladen");
        assertThat(quoted.getBody().indexOf("Laden Sie Ihre Dateien hoch")).isLessThan(quoted.getBody().indexOf("Bitte bis Freitag"));
    }

    @Test
    void aBruteForceWarningTellsWhetherTheAccountWasDisabled() throws Exception {
        IUser warned = userSpeaking("warned", "en");
        IUser disabled = userSpeaking("disabled", "en");

        // The warned user is named by username and the disabled one by email, so either identifier
        // finds the account.
        bruteForceAttack.notifyUserAboutBruteForceAttack(warned.getUsername(), false);
        bruteForceAttack.notifyUserAboutBruteForceAttack(disabled.getEmail(), true);
        // An address with no account queues no mail and raises no exception.
        bruteForceAttack.notifyUserAboutBruteForceAttack(tag + ".nobody@example.com", true);

        assertThat(onlyMailTo(warned).getSubject()).isEqualTo("[DRAVANIX] Failed sign-in attempts on your account");
        assertThat(onlyMailTo(warned).getBody()).contains("Failed sign-in attempts</h1>",
                "repeated failed sign-in attempts for your account <b>" + warned.getUsername() + "</b>");
        assertThat(onlyMailTo(disabled).getSubject()).isEqualTo("[DRAVANIX] Your account has been disabled");
        assertThat(onlyMailTo(disabled).getBody()).contains("<b>" + disabled.getUsername() + "</b> has been disabled");
        assertThat(mailsTo(tag + ".nobody@example.com")).isEmpty();
    }
}

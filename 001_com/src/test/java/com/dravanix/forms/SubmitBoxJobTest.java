/*
 * Covers the submit box flow. An anonymous caller looks up an owner's box by name and, with a
 * solved captcha, creates a submit ticket for an uploader email. That one request yields an
 * automatically generated user, a process ticket and an invitation mail whose link leads to the
 * box's portal page. The submit ticket uuid then opens a session in which the box's form is served
 * and submitted. Other tests cover when a box counts as usable given its owner's allowed security
 * levels, the naming rules for renaming a box, and that a forced password change is waived only
 * for the invited uploader.
 */
package com.dravanix.forms;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dravanix.dto.SubmitBoxDTO;
import com.dravanix.dto.rest.SubmitboxREST;
import com.dravanix.exception.SubmitboxNameAlreadyExistsException;
import com.dravanix.exception.SubmitboxNameNotAllowedException;
import com.dravanix.exception.validation.MaxSubjectLengthException;
import com.dravanix.model.IProcessTicket;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.notification.IEmailNotification;
import com.dravanix.server.dto.DozerDTOAssembler;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.manager.submit.exception.SubmitBoxRuntimeException;
import com.dravanix.server.model.transfer.SubmitTicket;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Jobs 29 (manage my submit box and invite an uploader), 30 (upload into someone else's submit box, anonymous) and
 * the submit box half of job 3 (the ticket session of the uploader).
 */
class SubmitBoxJobTest extends AbstractFormsTest {

    /**
     * Reads process tickets with their page lists and creates the authentication ticket whose id a
     * startProcess link takes.
     */
    @Autowired
    private IProcessManager processManager;
    /**
     * Maps a box to its REST form and back, so the rename test can replay what the submit box
     * endpoint does with a request.
     */
    @Autowired
    private DozerDTOAssembler assembler;

    /**
     * Follows an external uploader from the anonymous box lookup through the captcha-protected
     * ticket request, the invitation mail and its link, to the form served in the ticket session,
     * then switches the box off. It also tries a ticket id that matches no ticket.
     */
    @Test
    @SuppressWarnings("unchecked")
    void anExternalUploaderOpensAnInvitationToASubmitBoxAndGetsTheBoxFormToFillOut() throws Exception {
        IUser owner = boxOwner("owner", Map.of());
        String boxName = owner.getDefaultSubmitBox().getName();
        String boxUuid = owner.getDefaultSubmitBox().getUuid();
        String uploader = tag + ".uploader@example.com";

        Session session = new Session() {};
        // The captcha is read before any request needs it, and the same session is used for both
        // failed tries below.
        String captcha = readCaptcha(session);
        ResponseEntity<Map> box = session.get("/api/2/submitbox/" + boxName, Map.class);
        assertThat(box.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(box.getBody().get("error")).isNull();
        assertThat((Map<String, Object>) box.getBody().get("submitbox"))
                .containsEntry("uuid", boxUuid).containsEntry("recipientUuid", owner.getUuid()).containsEntry("enabled", true);

        // The subject's angle brackets appear raw in the mail subject and HTML-escaped in the mail
        // body, as asserted below.
        Map<String, Object> request = Map.of("submitTicketProcess", Map.of("submitBoxUuid", boxUuid,
                "recipientEmail", uploader, "subject", "Tax <2024>", "body", "Please send the receipts", "sendNotification", true));
        // Without the kaptcha parameter the request fails with 400 and the error captchaWrong.
        ResponseEntity<Map> withoutCaptcha = session.post("/api/2/submitbox/createSubmitTicket", request, Map.class);
        assertThat(withoutCaptcha.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((Map<String, Object>) withoutCaptcha.getBody().get("error")).containsEntry("error", "captchaWrong");

        // A failed try uses the captcha up: the right answer no longer helps, a person reads a new image.
        assertThat(session.post("/api/2/submitbox/createSubmitTicket?kaptcha=" + captcha, request, Map.class).getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
        // Neither refused try created an account for the uploader address.
        assertThat(userManager.findUserByEmail(uploader)).isNull();
        Session uploaderSession = new Session() {};
        String answer = readCaptcha(uploaderSession);
        // A new session with a newly read captcha is needed, since the first session's answer was
        // used up by the failed try.
        ResponseEntity<Map> created = uploaderSession.post("/api/2/submitbox/createSubmitTicket?kaptcha=" + answer, request, Map.class);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat((Map<String, Object>) created.getBody().get("submitTicketProcess")).containsEntry("recipientEmail", uploader);
        String baseUrl = baseUrl();
        // The authenticationKey in the answer is the uuid of the process ticket read below.
        String processKey = (String) ((Map<String, Object>) created.getBody().get("submitTicketProcess")).get("authenticationKey");

        // The invitation is a process ticket of the new uploader that leads to the box's portal page.
        IUser sender = userManager.findUserByEmail(uploader);
        // The uploader's account did not exist before the ticket request and is flagged as
        // automatically generated.
        assertThat(sender.isAutomaticallyGenerated()).isTrue();
        IProcessTicket processTicket = processManager.findProcessTicketByUuidWithPageList(processKey);
        assertThat(processTicket.getUserUuid()).isEqualTo(sender.getUuid());
        assertThat(processTicket.getPageList()).hasSize(1);
        String portal = processTicket.getPageList().get(0);
        assertThat(portal).startsWith("/secuform/portal/").endsWith("?type=submitbox");
        // The ticket uuid is cut from the portal path between the "/secuform/portal/" prefix and
        // the "?", so "/secuform/portal/abc?type=submitbox" gives "abc".
        String ticketUuid = portal.substring("/secuform/portal/".length(), portal.indexOf('?'));
        ISubmitTicket ticket = submitManager.findSubmitTicketByUuid(ticketUuid);
        assertThat(ticket.getSubmitBox().getUuid()).isEqualTo(boxUuid);
        assertThat(ticket.getSender().getUuid()).isEqualTo(sender.getUuid());

        // ... and a mail whose link starts a process of its own that leads to the same portal page, with subject
        // and message of the invitation quoted.
        List<IEmailNotification> mails = mailsTo(uploader);
        assertThat(mails).hasSize(1);
        IEmailNotification mail = mails.get(0);
        assertThat(mail.getNotificationType()).isEqualTo("SubmitTicketCreated");
        // The subject gets a bracketed prefix in front of the invitation subject, which itself
        // stays unescaped.
        assertThat(mail.getSubject()).isEqualTo("[DRAVANIX] Tax <2024>");
        assertThat(mail.getBody()).contains("Upload your files to " + boxName, "Please send the receipts", "Tax &lt;2024&gt;",
                "Upload files");
        // The process id after the link prefix is matched as 36 hex digits and hyphens, the length
        // of a canonical uuid string.
        Matcher link = Pattern.compile(Pattern.quote(baseUrl + "/webui/startProcess.html?process=") + "([0-9a-f-]{36})")
                .matcher(mail.getBody());
        assertThat(link.find()).isTrue();
        // The process started by the mail link has exactly one page, the same portal page as the
        // process named in the answer.
        assertThat(processManager.findProcessTicketByUuidWithPageList(link.group(1)).getPageList()).containsExactly(portal);

        // The link leads the uploader to that page.
        HttpResponse<Void> start = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build().send(
                HttpRequest.newBuilder(URI.create(rest.getRootUri() + "/webui/startProcess.html?process=" + link.group(1)))
                        .header(HttpHeaders.ACCEPT, MediaType.TEXT_HTML_VALUE).build(), HttpResponse.BodyHandlers.discarding());
        // The request is sent with java.net.http with redirects off, so the 302 and its Location
        // header stay visible; asking for HTML and discarding the body is enough here.
        assertThat(start.statusCode()).isEqualTo(HttpStatus.FOUND.value());
        assertThat(start.headers().firstValue(HttpHeaders.LOCATION)).hasValueSatisfying(location -> assertThat(location).endsWith(portal));

        // The uploader's portal opens a ticket session and gets the box's form with the owner as the only recipient.
        Session portalSession = new Session() {};
        // This ticket path takes the submit ticket uuid, not the box uuid.
        assertThat(portalSession.get("/api/2/ticket/submitbox/" + ticketUuid, String.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        // With type=SUBMITBOX the identifier is the submit ticket uuid. The form comes back named
        // after the box, with the uploader as sender, security level 10 and the owner as its
        // single mandatory recipient.
        ResponseEntity<Map> form = portalSession.get("/api/2/secuform/" + ticketUuid + "/toFillOut?type=SUBMITBOX", Map.class);
        assertThat(form.getStatusCode()).isEqualTo(HttpStatus.OK);
        Map<String, Object> secuform = (Map<String, Object>) form.getBody().get("secuform");
        assertThat(secuform).containsEntry("name", boxName).containsEntry("sender", uploader)
                .containsEntry("securityLevel", 10).containsEntry("optionalRecipients", List.of());
        assertThat((List<Map<String, Object>>) secuform.get("mandatoryRecipients")).singleElement()
                .satisfies(recipient -> assertThat(recipient.get("emails")).isEqualTo(List.of(owner.getEmail())));

        // The box form has exactly two fields, a Message text field and a Files file field, in any
        // order.
        assertThat((List<Map<String, Object>>) secuform.get("customFields"))
                .extracting(field -> field.get("name") + ":" + field.get("type")).containsExactlyInAnyOrder("Message:TEXT", "Files:FILE");
        // In the ticket session the uploader may look up the key of the owner of an active box, of nobody else.
        assertThat(portalSession.get("/api/2/key/public/email/" + owner.getEmail(), Map.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        // Looking up the uploader's own key is refused in the same session that may look up the
        // owner's key.
        assertThat(portalSession.get("/api/2/key/public/email/" + uploader, Map.class).getStatusCode())
                .isEqualTo(HttpStatus.FORBIDDEN);

        // Once the owner switches the box off, the invitation leads nowhere.
        SubmitBoxDTO off = new SubmitBoxDTO(owner, boxName);
        // The box is switched off through the manager on behalf of the owner. The session opened
        // earlier then gets 400 SubmitBoxNotActivatedException and also loses the owner key
        // lookup.
        off.setEnabled(false);
        submitManager.updateSubmitbox(off, owner.getUuid());
        ResponseEntity<Map> closed = portalSession.get("/api/2/secuform/" + ticketUuid + "/toFillOut?type=SUBMITBOX", Map.class);
        assertThat(closed.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((Map<String, Object>) closed.getBody().get("error")).containsEntry("error", "SubmitBoxNotActivatedException");
        assertThat(portalSession.get("/api/2/key/public/email/" + owner.getEmail(), Map.class).getStatusCode())
                .isEqualTo(HttpStatus.FORBIDDEN);

        // A ticket of someone unknown opens no session.
        ResponseEntity<Map> unknown = new Session() {}.get("/api/2/ticket/submitbox/" + tag, Map.class);
        // The tag matches no submit ticket, so a fresh session gets 400 rather than a session.
        assertThat(unknown.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    /**
     * Submits into an owner's box through the ticket session and expects a NewDelivery mail to the
     * owner and a SubmitConfirmation mail to the uploader.
     */
    @Test
    void anUploadIntoABoxNotifiesItsOwnerAndConfirmsTheUpload() throws Exception {
        finishSetupWizard();
        IUser owner = member("notified", Map.of(), "ROLE_UI_USER", "ROLE_SUBMITBOX_OWNER", "ROLE_RECEIVER");
        // The same update with the owner's current name is what switches a box back on in the
        // rename test; here it comes before the ticket is created.
        submitManager.updateSubmitbox(new SubmitBoxDTO(owner, owner.getDefaultSubmitBox().getName()), owner.getUuid());
        String uploader = tag + ".receipts@example.com";
        // The ticket is created directly with a null message, skipping the captcha request of the
        // public endpoint.
        String ticketUuid = submitManager.createSubmitTicket(owner.getDefaultSubmitBox().getUuid(), uploader, "Receipts", null,
                true, false).getUuid();

        Session session = new Session() {};
        assertThat(session.get("/api/2/ticket/submitbox/" + ticketUuid, String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        // The submission names the ticket uuid as secuFormIdentifier with type SUBMITBOX and lists
        // no recipients itself.
        submitAndReview(session, Map.of("type", "SUBMITBOX", "secuFormIdentifier", ticketUuid, "subject", "Receipts",
                "body", "Here they are."));

        assertThat(mailsTo(owner.getEmail())).extracting(IEmailNotification::getNotificationType).contains("NewDelivery");
        assertThat(mailsTo(uploader)).extracting(IEmailNotification::getNotificationType).contains("SubmitConfirmation");
    }

    /**
     * Forces a password change on the invited uploader and on another user who opens the same
     * link. The uploader can still open the ticket session and the box form; the other user's key
     * request is refused.
     */
    @Test
    void anInvitationSparesItsOwnUploaderAForcedPasswordChangeAndNobodyElse() throws Exception {
        finishSetupWizard();
        IUser owner = boxOwner("forced", Map.of());
        String uploader = tag + ".forced@example.com";
        ISubmitTicket ticket = (ISubmitTicket) submitManager.createSubmitTicket(owner.getDefaultSubmitBox().getUuid(), uploader,
                "Forced", null, true, false);
        // Returns the process id for the startProcess link, created from the ticket just made.
        String process = processManager.createSubmitBoxAuthenticationTicket(ticket);
        // The forced date is set on the uploader's generated account after both the ticket and the
        // process exist.
        securityManager.setForceNewPasswordDateOnUserAndSave(userManager.findUserByEmail(uploader), System.currentTimeMillis());

        // The uploader, due to change the password, still fills out the box's form in the session the link started.
        Session portal = new Session();
        portal.browse("/webui/startProcess.html?process=" + process, MediaType.TEXT_HTML);
        assertThat(portal.get("/api/2/ticket/submitbox/" + ticket.getUuid(), String.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        assertThat(portal.get("/api/2/secuform/" + ticket.getUuid() + "/toFillOut?type=SUBMITBOX", String.class)
                .getStatusCode()).isEqualTo(HttpStatus.OK);

        // Another user due to change the password who opens the same link must still change it.
        IUser other = createLoginUser("forcedother", "GROUP_GUEST");
        securityManager.setForceNewPasswordDateOnUserAndSave(other, System.currentTimeMillis());
        Session session = new Session();
        // The other user logs in first and then opens the same link, which does not lift the
        // demand for a new password.
        login(session, other.getEmail(), LOGIN_PASSWORD);
        session.browse("/webui/startProcess.html?process=" + process, MediaType.TEXT_HTML);
        ResponseEntity<String> key = session.get("/api/2/key/public", String.class);
        assertThat(key.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        // The refusal body carries the password change message, so the 403 is the forced change
        // and not a missing right.
        assertThat(key.getBody()).contains("Password change has been requested");
    }

    @Test
    @SuppressWarnings("unchecked")
    void aBoxIsOnlyUsableWhenItsOwnerMayReceiveAtSomeSecurityLevel() throws Exception {
        // Turning off levels 2 and 4 leaves no allowed level, and turning off only level 2 gives
        // the second reason string asserted below.
        IUser noLevel = boxOwner("nolevel", Map.of("dravanix.submitbox.allow.security.level.2", false,
                "dravanix.submitbox.allow.security.level.4", false));
        IUser onlyLevel4 = boxOwner("onlylevel4", Map.of("dravanix.submitbox.allow.security.level.2", false));

        assertThat(reasons(noLevel)).isEqualTo("noSecurityLevelsAllowed");
        assertThat(reasons(onlyLevel4)).isEqualTo("onlyLevel4AllowedRecipientMissingSecupass");
        IUser usable = boxOwner("usable", Map.of());
        assertThat(submitManager.checkSubmitBoxIsUsable(usable.getDefaultSubmitBox())).isEmpty();
        // The same level 2 switch-off with e2e turned on for the owner passes the usability check.
        IUser encrypting = userManager.findUserByUuid(boxOwner("encrypting", Map.of("dravanix.submitbox.allow.security.level.2", false)).getUuid());
        encrypting.setE2eEnabled(true);
        encrypting = userManager.saveUser(encrypting);
        assertThat(submitManager.checkSubmitBoxIsUsable(encrypting.getDefaultSubmitBox())).isEmpty();
        // An upload into a box goes at the best level its owner may receive.
        assertThat(submitManager.findBestSecurityLevel(ticketInto(usable))).isEqualTo(10);
        assertThat(submitManager.findBestSecurityLevel(ticketInto(encrypting))).isEqualTo(30);
        assertThat(submitManager.findBestSecurityLevel(ticketInto(onlyLevel4))).isZero();

        // A box whose owner lacks the owner role shows as switched off; an unknown box is not found.
        IUser withoutRole = member("norole", Map.of(), "ROLE_UI_USER");
        // The box is saved with its current name before the anonymous lookup, which then reports
        // enabled false.
        submitManager.updateSubmitbox(new SubmitBoxDTO(withoutRole, withoutRole.getDefaultSubmitBox().getName()), withoutRole.getUuid());
        ResponseEntity<Map> off = new Session() {}.get("/api/2/submitbox/" + withoutRole.getDefaultSubmitBox().getName(), Map.class);
        assertThat((Map<String, Object>) off.getBody().get("submitbox")).containsEntry("enabled", false);
        ResponseEntity<Map> unknown = new Session() {}.get("/api/2/submitbox/" + tag + "unknown", Map.class);
        assertThat(unknown.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        // An unknown box name gives 400 with the message submitbox.notFound instead of an error
        // entry in a 200 answer.
        assertThat((Map<String, Object>) unknown.getBody().get("error")).containsEntry("message", "submitbox.notFound");

        // Nobody can open a switched off box, even with the captcha solved.
        Session session = new Session() {};
        String answer = readCaptcha(session);
        // Even with a solved captcha the switched-off box refuses the ticket with 400, and no
        // account is created for the address.
        ResponseEntity<Map> refused = session.post("/api/2/submitbox/createSubmitTicket?kaptcha=" + answer,
                Map.of("submitTicketProcess", Map.of("submitBoxUuid", withoutRole.getDefaultSubmitBox().getUuid(),
                        "recipientEmail", tag + ".refused@example.com")), Map.class);
        assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((Map<String, Object>) refused.getBody().get("error"))
                .containsEntry("message", "SubmitBox for provided uuid is not active.");
        assertThat(userManager.findUserByEmail(tag + ".refused@example.com")).isNull();
    }

    /**
     * Builds an in-memory ticket into the owner's default box, only for findBestSecurityLevel; the
     * owner goes to the constructor with 0 as the first argument.
     */
    private ISubmitTicket ticketInto(IUser owner) {
        SubmitTicket ticket = new SubmitTicket(0, owner);
        ticket.setSubmitBox(owner.getDefaultSubmitBox());
        return ticket;
    }

    @SuppressWarnings("unchecked")
    private String reasons(IUser owner) {
        ResponseEntity<Map> box = new Session() {}.get("/api/2/submitbox/" + owner.getDefaultSubmitBox().getName(), Map.class);
        assertThat(box.getStatusCode()).isEqualTo(HttpStatus.OK);
        Map<String, Object> error = (Map<String, Object>) box.getBody().get("error");
        assertThat(error).containsEntry("error", "submitbox.not.usable");
        return (String) ((Map<String, Object>) error.get("metadata")).get("reasons");
    }

    /**
     * Renames and switches off a box as the owner's request would, then checks the naming rules
     * and the checks run before a ticket is created. Finally it checks that the owner endpoints
     * answer 401 without a login.
     */
    @Test
    void anOwnerRenamesAndSwitchesTheBoxWithinTheNamingRules() throws Exception {
        IUser owner = boxOwner("rename", Map.of());
        IUser other = boxOwner("other", Map.of());
        String newName = tag + "Renamed";

        // As POST /api/2/submitbox does with the owner's request.
        SubmitboxREST request = assembler.map(owner.getDefaultSubmitBox(), SubmitboxREST.class);
        request.setName(newName);
        request.setEnabled(false);
        // The REST request is mapped back into a SubmitBoxDTO and saved for the owner; the answer
        // keeps the owner as recipient.
        ISubmitBox changed = submitManager.updateSubmitbox(assembler.map(request, SubmitBoxDTO.class), owner.getUuid());
        assertThat(assembler.map(changed, SubmitboxREST.class)).satisfies(answer -> {
            assertThat(answer.getName()).isEqualTo(newName);
            assertThat(answer.isEnabled()).isFalse();
            assertThat(answer.getRecipientUuid()).isEqualTo(owner.getUuid());
        });
        // The box is found under its new name while switched off and keeps its uuid.
        assertThat(submitManager.findSubmitBoxAndCheckRoleByName(newName))
                .satisfies(box -> assertThat(box.getUuid()).isEqualTo(owner.getDefaultSubmitBox().getUuid()))
                .satisfies(box -> assertThat(box.isEnabled()).isFalse());
        // Keeping one's own name is fine; the name of another box, a blank name or other characters are not.
        submitManager.updateSubmitbox(new SubmitBoxDTO(owner, newName), owner.getUuid());
        // Saving with the unchanged new name switches the box back on.
        assertThat(submitManager.findSubmitBoxAndCheckRoleByName(newName).isEnabled()).isTrue();
        assertThatThrownBy(() -> submitManager.updateSubmitbox(new SubmitBoxDTO(owner, other.getDefaultSubmitBox().getName()), owner.getUuid()))
                .isInstanceOf(SubmitboxNameAlreadyExistsException.class);
        // A name with a space and "!" and a name of one blank are both refused with
        // SubmitboxNameNotAllowedException.
        assertThatThrownBy(() -> submitManager.updateSubmitbox(new SubmitBoxDTO(owner, "my box!"), owner.getUuid()))
                .isInstanceOf(SubmitboxNameNotAllowedException.class);
        assertThatThrownBy(() -> submitManager.updateSubmitbox(new SubmitBoxDTO(owner, " "), owner.getUuid()))
                .isInstanceOf(SubmitboxNameNotAllowedException.class);

        // Invitations are checked before any ticket exists.
        String boxUuid = owner.getDefaultSubmitBox().getUuid();
        // The subject is one character over the configured limit, so a limit of 200 gives 201 x's.
        assertThatThrownBy(() -> submitManager.createSubmitTicket(boxUuid, tag + ".long@example.com", "x".repeat(
                configManager.findValueInteger("dravanix.delivery.subject.maxsize") + 1), null, true, false))
                .isInstanceOf(MaxSubjectLengthException.class);
        // A box uuid that matches no box gives IllegalArgumentException, while false as the fifth
        // argument gives SubmitBoxRuntimeException.
        assertThatThrownBy(() -> submitManager.createSubmitTicket(tag, tag + ".nobox@example.com", "s", "m", true, false))
                .isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> submitManager.createSubmitTicket(boxUuid, tag + ".noguest@example.com", "s", "m", false, false))
                .isInstanceOf(SubmitBoxRuntimeException.class);
        // The over-long subject left no account for its address, so the check ran before any user
        // was created.
        assertThat(userManager.findUserByEmail(tag + ".long@example.com")).isNull();

        // The owner's own settings and invitations need a login, which nobody has before the setup is finished.
        Session session = new Session() {};
        assertThat(session.get("/api/2/submitbox", String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(session.post("/api/2/submitbox", Map.of("submitbox", Map.of("name", tag + "x", "enabled", true)), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(session.exchange(HttpMethod.POST, "/api/2/submitbox/ticketProcess",
                Map.of("submitTicketProcess", Map.of("recipientEmail", tag + ".invited@example.com")), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        // The refused ticketProcess request created no account for the invited address.
        assertThat(userManager.findUserByEmail(tag + ".invited@example.com")).isNull();
    }
}

/*
 * Exercises the secure web form features through two routes: anonymous HTTP sessions against the
 * /api/2 endpoints, and direct calls into the form and history managers, the DTO assembler and the
 * validator. The form and namedUser helpers build the fixtures through ISecuFormManager. Most
 * tests read a form back by uuid before asserting, so they check stored state rather than the
 * object they changed in memory. Order matters in the session tests: a form is changed and saved
 * before a session opens it, and a ticket call in a session comes before any submission, mail
 * registration or key lookup in that same session, since those later calls rely on the ticket.
 */
package com.dravanix.forms;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dravanix.dto.rest.SecuFormHistoryDataREST;
import com.dravanix.dto.rest.SecuFormREST;
import com.dravanix.dto.rest.UserREST;
import com.dravanix.dto.rest.wrapper.SecuFormRESTWrapper;
import com.dravanix.model.ISecuFormCustomField;
import com.dravanix.model.ISecuFormRecipient;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.notification.IEmailNotification;
import com.dravanix.server.dto.DozerDTOAssembler;
import com.dravanix.server.manager.secuform.ISecuFormHistoryManager;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.model.AuditPropertyChange;
import com.dravanix.server.model.SecuForm;
import com.dravanix.server.model.SecuFormHistoryData;
import com.dravanix.server.model.SecuFormRecipient;
import com.dravanix.server.model.SecuFormTranslation;
import com.dravanix.server.model.User;
import com.dravanix.server.model.customfield.CustomFieldRecipients;
import com.dravanix.server.model.customfield.CustomFieldTextfield;
import com.dravanix.server.model.customfield.SecuFormSelectValue;
import com.dravanix.server.rest.validator.secuform.SecuFormValidator;

import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

/**
 * Jobs 27 (configure a secure web form: rules below the login), 28 (fill out a form, public) and the form half of
 * job 3 (the ticket session of a form's submitter).
 */
class SecuFormJobTest extends AbstractFormsTest {

    /**
     * Creates, updates, copies and deletes forms and their recipients, custom fields and
     * translations, and fetches the SubmitBox template form; most fixtures here are built through
     * it.
     */
    @Autowired
    private ISecuFormManager secuFormManager;
    /**
     * Reads a form's audit trail; the tests read entries by index, with index 0 holding the latest
     * change, and an unknown uuid makes it throw IllegalArgumentException.
     */
    @Autowired
    private ISecuFormHistoryManager secuFormHistoryManager;
    /**
     * Called directly by validate below instead of through a request, so its errors can be
     * collected from a binding result and compared as plain strings.
     */
    @Autowired
    private SecuFormValidator secuFormValidator;
    /**
     * Maps entities to REST DTOs and back, and merges a REST request into a stored entity; the
     * edit test uses it to replay what the PUT and history endpoints do.
     */
    @Autowired
    private DozerDTOAssembler assembler;

    /**
     * Creates a form named tag plus the given name, adds at most one user recipient, and returns
     * the form read back by uuid, so the returned object already holds that recipient; a null
     * sender is allowed and yields the sender-less form of the ticket test.
     */
    private SecuForm form(String name, boolean active, IUser sender, IUser recipient) {
        SecuForm form = (SecuForm) secuFormManager.createSecuForm(tag + " " + name, active, sender);
        // A null recipient leaves the form with no recipients of its own, which the group, gate,
        // validator and stale field tests rely on to add recipients their own way or none at all.
        if (recipient != null) {
            SecuFormRecipient formRecipient = new SecuFormRecipient();
            formRecipient.setUser(recipient);
            secuFormManager.createOrUpdateSecuFormRecipient(formRecipient, form.getUuid());
        }
        return (SecuForm) secuFormManager.getSecuFormByUuid(form.getUuid());
    }

    /**
     * Creates a UI user with member, then loads the stored User entity and saves it with first and
     * last name set; forms that show full user names then show those names instead of the bare
     * email.
     */
    private IUser namedUser(String name, String firstName, String lastName) {
        // The cast to User is needed because the name setters are used on the entity type rather
        // than on IUser.
        User user = (User) userManager.findUserByUuid(member(name, Map.of(), "ROLE_UI_USER").getUuid());
        user.setFirstName(firstName);
        user.setLastName(lastName);
        return userManager.saveUser(user);
    }

    /**
     * Follows the anonymous submitter: the public toFillOut view of an active form and its German
     * translation, then the ticket call that opens a session, then the same form with a captcha
     * switched on, and finally a form without a sender.
     */
    @Test
    @SuppressWarnings("unchecked")
    void anyoneOpensAnActiveFormWithItsRecipientsAndGetsASessionToSubmitIt() throws Exception {
        IUser sender = member("sender", Map.of(), "ROLE_UI_USER");
        IUser recipient = namedUser("recipient", "Ann", "Lee");
        SecuForm form = form("Offer", true, sender, recipient);
        // With both flags on, a recipient with names shows as first name, last name, a pipe and
        // the email, as the displayName assertion below checks.
        form.setShowFullUsername(true);
        form.setShowEmail(true);
        secuFormManager.updateSecuForm(form);
        SecuFormTranslation translation = new SecuFormTranslation();
        translation.setLanguage("de");
        translation.setMessages("{\"layout\":{\"title\":\"Angebot\"}}");
        // The translation is stored as a raw JSON string and the translation endpoint returns that
        // same string unchanged in messages.
        secuFormManager.createOrUpdateSecuFormTranslation(translation, form.getUuid());

        // Fresh session with no login; toFillOut is reached through the form's trailing path,
        // while the translation and ticket calls take the form's uuid.
        Session session = new Session() {};
        ResponseEntity<Map> toFillOut = session.get("/api/2/secuform/" + form.getTrailingPath() + "/toFillOut", Map.class);
        assertThat(toFillOut.getStatusCode()).isEqualTo(HttpStatus.OK);
        Map<String, Object> client = (Map<String, Object>) toFillOut.getBody().get("secuform");
        // A form whose only recipient is a single user lists that user as mandatory, reports the
        // sender by email and returns an empty optionalRecipients list.
        assertThat(client).containsEntry("name", form.getName()).containsEntry("sender", sender.getEmail())
                .containsEntry("optionalRecipients", List.of());
        assertThat((List<Map<String, Object>>) client.get("mandatoryRecipients")).singleElement().satisfies(entry -> {
            assertThat(entry.get("displayName")).isEqualTo("Ann Lee | " + recipient.getEmail());
            assertThat(entry.get("emails")).isEqualTo(List.of(recipient.getEmail()));
        });
        ResponseEntity<Map> german = session.get("/api/2/secuform/" + form.getUuid() + "/translation/lang/de", Map.class);
        assertThat((Map<String, Object>) german.getBody().get("translation"))
                .containsEntry("messages", "{\"layout\":{\"title\":\"Angebot\"}}");

        // The ticket call opens the submitter's session, and a successful answer carries a
        // non-blank anticsrfattr header.
        ResponseEntity<String> ticket = session.get("/api/2/ticket/" + form.getUuid(), String.class);
        assertThat(ticket.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(ticket.getHeaders().getFirst("anticsrfattr")).isNotBlank();

        // A form with a captcha opens a session only for the solved captcha.
        form = (SecuForm) secuFormManager.getSecuFormByUuid(form.getUuid());
        // The captcha flag is set on a copy read back from the manager, because the local object
        // was loaded before the translation was added.
        form.setHasCaptcha(true);
        secuFormManager.updateSecuForm(form);
        Session captchaSession = new Session() {};
        // Each captcha session reads its own answer; the wrong attempt puts "wrong" before the
        // real answer, so the sent value always differs from it and yields 400.
        String answer = readCaptcha(captchaSession);
        ResponseEntity<Map> wrong = captchaSession.get("/api/2/ticket/" + form.getUuid() + "?kaptcha=wrong" + answer, Map.class);
        assertThat(wrong.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(wrong.getBody()).containsEntry("authenticationKey", "Captcha is not correct");
        // The correct answer is tried in a new session with a freshly read captcha, not in the
        // session that already failed.
        Session solvedSession = new Session() {};
        String solved = readCaptcha(solvedSession);
        assertThat(solvedSession.get("/api/2/ticket/" + form.getUuid() + "?kaptcha=" + solved, String.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);

        // A form without a sender gives no ticket.
        SecuForm withoutSender = form("Nosender", true, null, recipient);
        // Like the captcha error, the missing sender error comes back under the authenticationKey
        // entry of the body.
        assertThat(new Session() {}.get("/api/2/ticket/" + withoutSender.getUuid(), Map.class).getBody())
                .containsEntry("authenticationKey", "Ticket can not be created");
    }

    /**
     * Submits through an anonymous ticket session and expects a NewDelivery mail for the form's
     * recipient and a SecuFormSubmitterConfirmation mail for the submitter address; the sender is
     * given the external sender role and the recipient the receiver role.
     */
    @Test
    void aSubmittedFormNotifiesItsRecipientAndConfirmsTheSubmission() {
        finishSetupWizard();
        IUser recipient = member("submitrecipient", Map.of(), "ROLE_UI_USER", "ROLE_RECEIVER");
        SecuForm form = form("Submit", true, member("submitsender", Map.of(), "ROLE_UI_USER", "ROLE_SENDER_EXTERNAL"), recipient);
        String submitter = tag + ".submitter@example.com";

        Session session = new Session() {};
        // The ticket must be opened in this session before submitAndReview, which posts the
        // submission in the same session.
        assertThat(session.get("/api/2/ticket/" + form.getUuid(), String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        // The mail names the form by uuid in secuFormIdentifier with type SECUFORM; the recipient
        // goes in bccRecipients and the confirmation address in submitterEmails.
        submitAndReview(session, Map.of("type", "SECUFORM", "secuFormIdentifier", form.getUuid(), "subject", "SecuForm Delivery",
                "body", "Please call me back.", "bccRecipients", List.of(recipient.getEmail()), "submitterEmails", List.of(submitter)));

        assertThat(mailsTo(recipient.getEmail())).extracting(IEmailNotification::getNotificationType).contains("NewDelivery");
        assertThat(mailsTo(submitter)).extracting(IEmailNotification::getNotificationType)
                .contains("SecuFormSubmitterConfirmation");
    }

    /**
     * Two forms share sender and recipient, and each mail is registered in the ticket session of
     * its own form; granting key access then works only for the mail whose form matches the
     * session's ticket.
     */
    @Test
    void aSubmitterGrantsAccessToTheMailOfItsOwnFormOnly() {
        finishSetupWizard();
        IUser sender = member("grantsender", Map.of(), "ROLE_UI_USER", "ROLE_SENDER_EXTERNAL");
        IUser recipient = member("grantrecipient", Map.of(), "ROLE_UI_USER", "ROLE_RECEIVER");
        SecuForm own = form("Grant", true, sender, recipient);
        SecuForm other = form("Othergrant", true, sender, recipient);
        // The other form's mail is registered in a separate session first, so session only ever
        // opened a ticket for own.
        Session otherSession = new Session() {};
        String otherShare = registeredMail(otherSession, other, recipient);
        Session session = new Session() {};
        String ownShare = registeredMail(session, own, recipient);
        // The own mail is sent before any access is granted for it.
        assertThat(session.post("/api/2/mail/" + ownShare + "/send", null, String.class).getStatusCode()).isEqualTo(HttpStatus.OK);

        // The same fixed accessDescriptor is posted for both mails, so the differing answers, 200
        // and 403, come only from which form's ticket the session holds.
        Map<String, Object> access = Map.of("accessDescriptor", Map.of("accessKey", "key", "publicKeyHash", "hash"));
        assertThat(session.post("/api/2/key/access/" + ownShare + "/" + recipient.getUuid(), access, String.class)
                .getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(session.post("/api/2/key/access/" + otherShare + "/" + recipient.getUuid(), access, String.class)
                .getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    /**
     * Opens the form's ticket session and registers the mail of a submission to the recipient (POST /api/2/mail).
     */
    @SuppressWarnings("unchecked")
    private String registeredMail(Session session, SecuForm form, IUser recipient) {
        assertThat(session.get("/api/2/ticket/" + form.getUuid(), String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        // Posts the mail with an empty submitterEmails list and returns the uuid read from the
        // mail object in the answer, which the callers use as the share id in later paths.
        return (String) ((Map<String, Object>) session.post("/api/2/mail", Map.of("mail", Map.of("type", "SECUFORM",
                "secuFormIdentifier", form.getUuid(), "subject", "SecuForm Delivery", "body", "Hello",
                "bccRecipients", List.of(recipient.getEmail()), "submitterEmails", List.of())), Map.class)
                .getBody().get("mail")).get("uuid");
    }

    /**
     * A group recipient is mandatory and shown under the group's name with its members' emails. A
     * user reached only through a select value of a RECIPIENTS custom field is optional. In the
     * ticket session, only such recipients' public keys may be looked up by email.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aFormForAGroupOffersTheMembersAndTheOptionalRecipientsWhoseKeysTheSubmitterMayLookUp() throws Exception {
        IUser sender = member("groupsender", Map.of(), "ROLE_UI_USER");
        IUser groupMember = member("groupmember", Map.of(), "ROLE_UI_USER");
        IUser optional = member("optional", Map.of(), "ROLE_UI_USER");
        IUser outsider = member("outsider", Map.of(), "ROLE_UI_USER");
        // Takes whichever group the iterator yields first from groupMember's groups; the assertion
        // below expects that group's email list to be groupMember's email alone.
        IUserGroup group = groupMember.getGroups().iterator().next();
        SecuForm form = form("Group", true, sender, null);
        SecuFormRecipient groupRecipient = new SecuFormRecipient();
        groupRecipient.setGroup(group);
        secuFormManager.createOrUpdateSecuFormRecipient(groupRecipient, form.getUuid());
        SecuFormRecipient optionalRecipient = new SecuFormRecipient();
        optionalRecipient.setUser(optional);
        // The optional recipient is attached to a select value of a recipients field rather than
        // to the form, and the view below lists it under optionalRecipients.
        SecuFormSelectValue department = new SecuFormSelectValue();
        department.setValue("sales");
        department.setDefaultDisplayValue("Sales");
        // Set.of returns an immutable set, so the recipients and select values are handed over in
        // mutable HashSet copies.
        department.setSecuFormRecipients(new HashSet<>(Set.of(optionalRecipient)));
        CustomFieldRecipients departments = new CustomFieldRecipients();
        departments.setName(tag + " Department");
        departments.setSelectValues(new HashSet<>(Set.of(department)));
        secuFormManager.createOrUpdateCustomfield(departments, form.getUuid());

        Session session = new Session() {};
        Map<String, Object> client = (Map<String, Object>) session
                .get("/api/2/secuform/" + form.getTrailingPath() + "/toFillOut", Map.class).getBody().get("secuform");
        assertThat((List<Map<String, Object>>) client.get("mandatoryRecipients")).singleElement().satisfies(entry -> {
            assertThat(entry.get("displayName")).isEqualTo(group.getName());
            assertThat(entry.get("emails")).isEqualTo(List.of(groupMember.getEmail()));
        });
        assertThat((List<Map<String, Object>>) client.get("optionalRecipients")).singleElement().satisfies(entry -> {
            // The optional user has no names and the form leaves its display flags unset, so its
            // displayName is just the email.
            assertThat(entry.get("displayName")).isEqualTo(optional.getEmail());
            assertThat(entry.get("emails")).isEqualTo(List.of(optional.getEmail()));
        });
        assertThat((List<Map<String, Object>>) client.get("customFields")).singleElement()
                .satisfies(field -> assertThat(field).containsEntry("type", "RECIPIENTS").containsEntry("name", tag + " Department"));

        // In the form's ticket session the submitter may look up the key of a recipient, not of anybody else.
        assertThat(session.get("/api/2/ticket/" + form.getUuid(), String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        // A recipient reachable through the form gets 200 and the public key of that user's uuid.
        ResponseEntity<Map> key = session.get("/api/2/key/public/email/" + optional.getEmail(), Map.class);
        assertThat(key.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat((Map<String, Object>) key.getBody().get("publicKey")).containsEntry("uuid", optional.getUuid());
        // The outsider is a plain member not on the form, so the lookup is refused with 403 even
        // inside a ticket session.
        assertThat(session.get("/api/2/key/public/email/" + outsider.getEmail(), Map.class).getStatusCode())
                .isEqualTo(HttpStatus.FORBIDDEN);
        IUser boxOwner = boxOwner("groupboxowner", Map.of());
        // A submit box owner is not a recipient of this form either and also gets 403.
        assertThat(session.get("/api/2/key/public/email/" + boxOwner.getEmail(), Map.class).getStatusCode())
                .isEqualTo(HttpStatus.FORBIDDEN);
        // A session that never opened a ticket gets 401 instead of 403 for the same lookup that
        // succeeded above.
        assertThat(new Session() {}.get("/api/2/key/public/email/" + optional.getEmail(), Map.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    /**
     * Checks the gates on the public form view and on form design for a session without login: an
     * inactive form and the SubmitBox template fail with 400 and a named exception, a form for
     * authenticated senders answers 401, and listing, creating and deleting forms all answer 401.
     */
    @Test
    @SuppressWarnings("unchecked")
    void inactiveTemplateAndRestrictedFormsAreNotServedToAnonymousSubmitters() {
        IUser sender = member("gatesender", Map.of(), "ROLE_UI_USER");
        SecuForm inactive = form("Inactive", false, sender, null);
        SecuForm restricted = form("Restricted", true, sender, null);
        restricted.setOnlyAuthenticatedSender(true);
        secuFormManager.updateSecuForm(restricted);
        // The template form is fetched from the manager rather than created; only its trailing
        // path is needed.
        String template = ((SecuForm) secuFormManager.getSubmitBoxSecuForm()).getTrailingPath();

        Session session = new Session() {};
        // The error map's error entry names the exception, SecuFormNotActivatedException for the
        // inactive form and SecuFormOpenTemplateException for the template.
        assertThat(errorOf(session.get("/api/2/secuform/" + inactive.getTrailingPath() + "/toFillOut", Map.class)))
                .containsEntry("error", "SecuFormNotActivatedException");
        assertThat(errorOf(session.get("/api/2/secuform/" + template + "/toFillOut", Map.class)))
                .containsEntry("error", "SecuFormOpenTemplateException");
        // onlyAuthenticatedSender turns the anonymous view of an otherwise active form into 401
        // instead of a 400 error body.
        assertThat(session.get("/api/2/secuform/" + restricted.getTrailingPath() + "/toFillOut", Map.class).getStatusCode())
                .isEqualTo(HttpStatus.UNAUTHORIZED);

        // Designing forms needs a login, which nobody has before the setup is finished.
        assertThat(session.get("/api/2/secuform", String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(session.post("/api/2/secuform", Map.of("secuform", Map.of("name", tag + " Anonymous")), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(session.exchange(HttpMethod.DELETE, "/api/2/secuform/" + restricted.getUuid(), null, String.class)
                .getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        // The refused DELETE left the form in place, so the 401 was not just a status on top of a
        // deletion.
        assertThat(secuFormManager.getSecuFormByUuid(restricted.getUuid())).isNotNull();
    }

    /**
     * Asserts a 400 answer and returns the nested error map from the raw Map body; the cast is
     * unchecked because the body is a raw Map.
     */
    private static Map<String, Object> errorOf(ResponseEntity<Map> response) {
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        return (Map<String, Object>) response.getBody().get("error");
    }

    /**
     * Copies a form with a text field, a recipient and a German translation, then checks the
     * copy's name, path, inactive state, new child uuids and rewritten translation keys, and that
     * the source is left as it was.
     */
    @Test
    void aCopyIsAnInactiveFormOfItsOwnWithCopiedFieldsRecipientsAndTranslations() {
        IUser sender = member("copysender", Map.of(), "ROLE_UI_USER");
        IUser recipient = member("copyrecipient", Map.of(), "ROLE_UI_USER");
        SecuForm source = form("Source", true, sender, recipient);
        CustomFieldTextfield field = new CustomFieldTextfield();
        field.setName("Message");
        secuFormManager.createOrUpdateCustomfield(field, source.getUuid());
        SecuFormTranslation translation = new SecuFormTranslation();
        translation.setLanguage("de");
        // The translation keys the custom field by its uuid, so the copy's translation must carry
        // the copied field's new uuid instead, as asserted below.
        translation.setMessages("{\"customfields\":{\"" + field.getUuid() + "\":{\"name\":\"Nachricht\"}}}");
        secuFormManager.createOrUpdateSecuFormTranslation(translation, source.getUuid());

        SecuForm copy = (SecuForm) secuFormManager.copySecuForm(secuFormManager.getSecuFormByUuid(source.getUuid()));
        SecuForm stored = (SecuForm) secuFormManager.getSecuFormByUuid(copy.getUuid());
        // A copy gains " Copy" on its name and "_copy" on its trailing path, starts inactive and
        // has no activation date.
        assertThat(stored.getName()).isEqualTo(source.getName() + " Copy");
        assertThat(stored.getTrailingPath()).isEqualTo(source.getTrailingPath() + "_copy");
        assertThat(stored.isActive()).isFalse();
        assertThat(stored.getLastActivationDate()).isNull();
        // The field is taken from the iterator before the size check; with exactly one field
        // asserted next, it is that field.
        ISecuFormCustomField copiedField = stored.getCustomFields().iterator().next();
        assertThat(stored.getCustomFields()).hasSize(1);
        assertThat(copiedField.getName()).isEqualTo("Message");
        assertThat(copiedField.getUuid()).isNotEqualTo(field.getUuid());
        assertThat(stored.getTranslations()).singleElement().extracting(t -> ((SecuFormTranslation) t).getMessages())
                .isEqualTo("{\"customfields\":{\"" + copiedField.getUuid() + "\":{\"name\":\"Nachricht\"}}}");
        // The copied recipient points at the same user but has a uuid that none of the source's
        // recipients have.
        assertThat(stored.getSecuFormRecipients()).singleElement().satisfies(copied -> {
            assertThat(copied.getUser().getUuid()).isEqualTo(recipient.getUuid());
            assertThat(copied.getUuid()).isNotIn(source.getSecuFormRecipients().stream().map(ISecuFormRecipient::getUuid).toList());
        });

        // The source keeps its own children; a second copy gets a name and path of its own.
        SecuForm sourceAfter = (SecuForm) secuFormManager.getSecuFormByUuid(source.getUuid());
        assertThat(sourceAfter.isActive()).isTrue();
        assertThat(sourceAfter.getCustomFields()).extracting(ISecuFormCustomField::getUuid).containsExactly(field.getUuid());
        // Copying the unchanged source again, with a source named "<tag> Source", gives "<tag>
        // Source Copy Copy" and a path ending "_copy_copy", since the first copy already holds the
        // single suffix.
        SecuForm second = (SecuForm) secuFormManager.copySecuForm(sourceAfter);
        assertThat(second.getName()).isEqualTo(source.getName() + " Copy Copy");
        assertThat(second.getTrailingPath()).isEqualTo(source.getTrailingPath() + "_copy_copy");
    }

    /**
     * updateSecuForm with true activates the form and stamps lastActivationDate, and a later plain
     * update keeps that date. The form's three history entries are read newest first: the security
     * level change, the rename, and the oldest, which records the original name as a new value.
     */
    @Test
    void activatingAFormDatesItAndTheHistoryTellsWhatChanged() {
        IUser sender = member("historysender", Map.of(), "ROLE_UI_USER");
        SecuForm form = form("History", false, sender, null);
        assertThat(form.getLastActivationDate()).isNull();

        form.setName(tag + " Renamed");
        // The one millisecond of slack keeps the check passing if the stored date has coarser
        // precision than Instant.now().
        Instant before = Instant.now();
        // The activating update also renames the form, yet the history entry for it lists only the
        // Name change.
        secuFormManager.updateSecuForm(form, true);
        Instant activated = ((SecuForm) secuFormManager.getSecuFormByUuid(form.getUuid())).getLastActivationDate();
        assertThat(activated).isNotNull().isAfterOrEqualTo(before.minusMillis(1));
        SecuForm again = (SecuForm) secuFormManager.getSecuFormByUuid(form.getUuid());
        // Changing only the security level in a plain update must leave the activation date
        // exactly as stamped above.
        again.setSecurityLevel(10);
        secuFormManager.updateSecuForm(again);
        assertThat(((SecuForm) secuFormManager.getSecuFormByUuid(form.getUuid())).getLastActivationDate()).isEqualTo(activated);

        List<SecuFormHistoryData> history = secuFormHistoryManager.getHistory(form.getUuid());
        assertThat(history).hasSize(3);
        assertThat(history.get(0).getChanges()).extracting(AuditPropertyChange::getChangedField, AuditPropertyChange::getNewValue)
                .containsExactly(org.assertj.core.groups.Tuple.tuple("SecurityLevel", "10"));
        assertThat(history.get(1).getChanges()).extracting(AuditPropertyChange::getChangedField, AuditPropertyChange::getOldValue,
                AuditPropertyChange::getNewValue).containsExactly(org.assertj.core.groups.Tuple.tuple("Name", tag + " History", tag + " Renamed"));
        assertThat(history.get(2).getChanges()).extracting(AuditPropertyChange::getChangedField, AuditPropertyChange::getNewValue)
                .containsExactly(org.assertj.core.groups.Tuple.tuple("Name", tag + " History"));
        // The bare tag matches no form uuid, so getHistory throws IllegalArgumentException instead
        // of returning an empty list.
        assertThatThrownBy(() -> secuFormHistoryManager.getHistory(tag)).isInstanceOf(IllegalArgumentException.class);
    }

    /**
     * Replays an edit request that tries to change name, sender, recipients and creation date, and
     * expects only the name to stick. It then maps the history to REST objects as the history
     * endpoint answers.
     */
    @Test
    void anEditedFormKeepsItsSenderRecipientsAndCreationAndReadsBackWithItsRecipientsAndHistory() {
        IUser sender = member("editsender", Map.of(), "ROLE_UI_USER");
        IUser intruder = member("editintruder", Map.of(), "ROLE_UI_USER");
        IUser recipient = member("editrecipient", Map.of(), "ROLE_UI_USER");
        SecuForm form = form("Edit", true, sender, recipient);
        Long created = form.getCreatedDate();

        // As PUT /api/2/secuform/{identifier} does: the request is merged into the stored form, which is saved.
        SecuFormREST request = assembler.map(form, SecuFormREST.class);
        // The mapped request starts out with the real sender and with the one recipient,
        // end-to-end off.
        assertThat(request.getSender().getUuid()).isEqualTo(sender.getUuid());
        assertThat(request.getSecuFormRecipients()).singleElement().satisfies(entry -> {
            assertThat(entry.getUser().getUuid()).isEqualTo(recipient.getUuid());
            assertThat(entry.isE2eEnabled()).isFalse();
        });
        request.setName(tag + " Edited");
        // The request swaps the sender for another user, empties the recipients and sets the
        // creation date to 1; after the merge and save none of these must show up.
        request.setSender(assembler.map(intruder, UserREST.class));
        request.setSecuFormRecipients(new HashSet<>());
        request.setCreatedDate(1L);
        // The merge goes into a freshly loaded entity, not into the object returned by the form
        // helper.
        SecuForm stored = (SecuForm) secuFormManager.getSecuFormByUuid(form.getUuid());
        assembler.merge(request, stored);
        secuFormManager.updateSecuForm(stored);

        SecuForm edited = (SecuForm) secuFormManager.getSecuFormByUuid(form.getUuid());
        assertThat(edited.getName()).isEqualTo(tag + " Edited");
        assertThat(edited.getSender().getUuid()).isEqualTo(sender.getUuid());
        assertThat(edited.getSecuFormRecipients()).extracting(entry -> entry.getUser().getUuid()).containsExactly(recipient.getUuid());
        assertThat(edited.getCreatedDate()).isEqualTo(created);

        // As GET /api/2/secuform/{identifier}/history answers.
        List<SecuFormHistoryDataREST> history = secuFormHistoryManager.getHistory(form.getUuid()).stream()
                .map(data -> assembler.map(data, SecuFormHistoryDataREST.class)).toList();
        // The newest history entry is the UPDATE and contains the Name change with the new name
        // and changedClass SECUFORM; contains allows other changes in the same entry.
        assertThat(history.get(0).getEventType()).isEqualTo("UPDATE");
        assertThat(history.get(0).getChanges()).extracting(SecuFormHistoryDataREST.PropertyChangeREST::getChangedField,
                SecuFormHistoryDataREST.PropertyChangeREST::getNewValue, SecuFormHistoryDataREST.PropertyChangeREST::getChangedClass)
                .contains(org.assertj.core.groups.Tuple.tuple("Name", tag + " Edited", "SECUFORM"));
    }

    /**
     * Checks validator codes for an edit against a fresh form with clashing, too short or invalid
     * values, and the rule that from level 20 on every recipient must be able to decrypt.
     */
    @Test
    void theValidatorAsksForLongUniqueNamesAndPathsValidFooterLinksAndEncryptingRecipients() {
        IUser sender = member("validsender", Map.of(), "ROLE_UI_USER");
        IUser plainRecipient = member("plainrecipient", Map.of(), "ROLE_UI_USER");
        SecuForm existing = form("Existing", false, sender, plainRecipient);

        // With the uuid set, the request counts as an edit of the existing form, so its own name,
        // even upper-cased, and its own path raise no uniqueness error.
        SecuFormREST edit = new SecuFormREST();
        edit.setUuid(existing.getUuid());
        edit.setName(existing.getName().toUpperCase());
        edit.setTrailingPath(existing.getTrailingPath());
        assertThat(validate(edit)).isEmpty();

        // Without a uuid the same values clash, and the upper-cased name shows that the name check
        // ignores case.
        SecuFormREST fresh = new SecuFormREST();
        fresh.setName(existing.getName().toUpperCase());
        fresh.setTrailingPath(existing.getTrailingPath());
        assertThat(validate(fresh)).containsExactlyInAnyOrder("secuform.name:uniqueSecuFormNameError",
                "secuform.trailingPath:uniqueSecuFormTrailingPathError");
        // "abc" and a null path both fail the length rules, and with the footer switched on the
        // non-link text fails the footer link check, three errors in all.
        fresh.setName("abc");
        fresh.setTrailingPath(null);
        fresh.setHasImpressumFooter(true);
        fresh.setImpressumFooterLink("not a link");
        assertThat(validate(fresh)).containsExactlyInAnyOrder("secuform.name:hasSufficientLongSecuFormNameError",
                "secuform.trailingPath:hasSufficientLongSecuFormTrailingPathError",
                "secuform.impressumFooterLink:hasInvalidImpressumFooterLink");

        // From security level 20 on, every recipient must be able to decrypt.
        edit.setSecurityLevel(30);
        // The edit targets the stored form whose only recipient is plainRecipient, and level 30
        // yields just the recipients error.
        assertThat(validate(edit)).containsExactly("secuform.secuFormRecipients:e2eNeededForAllRecipientsError");
    }

    /**
     * A new form with no recipients passes at level 30. Unlike the "abc" case above, its missing
     * trailing path raises no error here.
     */
    @Test
    void aNewFormOfAHighSecurityLevelPassesTheValidator() {
        SecuFormREST fresh = new SecuFormREST();
        fresh.setName(tag + " Encrypted");
        fresh.setSecurityLevel(30);
        assertThat(validate(fresh)).isEmpty();
    }

    /**
     * Wraps the DTO in the request wrapper and runs the validator on it. It returns "field:code"
     * for field errors and the bare code for global errors, so tests compare plain strings. Field
     * paths carry the "secuform." prefix from the wrapper property.
     */
    private List<String> validate(SecuFormREST form) {
        SecuFormRESTWrapper wrapper = new SecuFormRESTWrapper();
        wrapper.setSecuform(form);
        BeanPropertyBindingResult errors = new BeanPropertyBindingResult(wrapper, "secuFormRESTWrapper");
        secuFormValidator.validate(wrapper, errors);
        return errors.getAllErrors().stream().map(error -> error instanceof FieldError fieldError
                ? fieldError.getField() + ":" + error.getCode() : ((ObjectError) error).getCode()).toList();
    }

    /**
     * Removes a recipient, a custom field and a translation one by one through the manager and
     * expects the stored form to hold none of them afterwards.
     */
    @Test
    void aRecipientACustomFieldAndATranslationAreDeletedFromTheirForm() {
        IUser sender = member("partsender", Map.of(), "ROLE_UI_USER");
        SecuForm form = form("Parts", false, sender, member("partrecipient", Map.of(), "ROLE_UI_USER"));
        CustomFieldTextfield field = new CustomFieldTextfield();
        field.setName("Message");
        secuFormManager.createOrUpdateCustomfield(field, form.getUuid());
        SecuFormTranslation translation = new SecuFormTranslation();
        translation.setLanguage("fr");
        secuFormManager.createOrUpdateSecuFormTranslation(translation, form.getUuid());

        // The recipient uuid comes from the helper's read-back form, which already holds the
        // recipient; the field and translation uuids are filled in on the objects passed to the
        // manager.
        secuFormManager.deleteRecipient(form.getSecuFormRecipients().iterator().next().getUuid());
        secuFormManager.deleteCustomfield(field.getUuid());
        secuFormManager.deleteTranslation(translation.getUuid());

        SecuForm stored = (SecuForm) secuFormManager.getSecuFormByUuid(form.getUuid());
        assertThat(stored.getSecuFormRecipients()).isEmpty();
        assertThat(stored.getCustomFields()).isEmpty();
        assertThat(stored.getTranslations()).isEmpty();
    }

    /**
     * An admin posts a field list in which one entry's uuid matches no field and the field Left is
     * missing. The request must fail without removing any field.
     */
    @Test
    void aFieldListWithAnUnknownFieldIsRefusedAndDeletesNoField() {
        finishSetupWizard();
        // The field list endpoint needs a login, so an admin user in the root group is created and
        // logged in after the setup wizard is finished.
        Session admin = loggedIn(createLoginUser("formadmin", "GROUP_GUEST", "GROUP_ROOT"));
        SecuForm form = form("Stale", false, member("stalesender", Map.of(), "ROLE_UI_USER"), null);
        CustomFieldTextfield kept = new CustomFieldTextfield();
        kept.setName("Kept");
        secuFormManager.createOrUpdateCustomfield(kept, form.getUuid());
        CustomFieldTextfield left = new CustomFieldTextfield();
        left.setName("Left");
        secuFormManager.createOrUpdateCustomfield(left, form.getUuid());

        // A client with stale data sends one known field and one that no longer exists, and leaves the other out.
        List<Map<String, Object>> fields = List.of(
                Map.of("customField", Map.of("uuid", kept.getUuid(), "type", "TEXT", "name", "Kept", "textAreaSize", 3, "numeration", 1)),
                Map.of("customField", Map.of("uuid", tag + "-gone", "type", "TEXT", "name", "Gone", "textAreaSize", 3, "numeration", 2)));
        // The second entry's uuid is tag plus "-gone", which matches no field of this or any form.
        ResponseEntity<String> response = admin.post("/api/2/secuform/" + form.getUuid() + "/customfield", fields, String.class);

        // Any non-2xx answer counts as refused; both Kept and Left must remain afterwards,
        // including Left, which the list left out.
        assertThat(response.getStatusCode().is2xxSuccessful()).isFalse();
        assertThat(((SecuForm) secuFormManager.getSecuFormByUuid(form.getUuid())).getCustomFields())
                .extracting(ISecuFormCustomField::getName).containsExactlyInAnyOrder("Kept", "Left");
    }

    /**
     * Deleting a recipient's account removes its recipient entry, and deleting the sender's
     * account hands the form to the user named admin. The test then deletes the form itself and
     * tries the same with the template.
     */
    @Test
    void deletingAccountsHandsTheirFormsToTheAdminAndTakesThemOffTheRecipients() {
        IUser sender = member("deletesender", Map.of(), "ROLE_UI_USER");
        IUser leaving = member("leaving", Map.of(), "ROLE_UI_USER");
        IUser staying = member("staying", Map.of(), "ROLE_UI_USER");
        SecuForm form = form("Recipients", true, sender, leaving);
        SecuFormRecipient other = new SecuFormRecipient();
        other.setUser(staying);
        secuFormManager.createOrUpdateSecuFormRecipient(other, form.getUuid());

        // Both accounts are deleted with false as the second argument, and the form must survive
        // with only the staying recipient.
        userManager.deleteUser(leaving.getUuid(), false);
        userManager.deleteUser(sender.getUuid(), false);

        SecuForm kept = (SecuForm) secuFormManager.getSecuFormByUuid(form.getUuid());
        assertThat(kept.getSecuFormRecipients()).singleElement()
                .satisfies(recipient -> assertThat(recipient.getUser().getUuid()).isEqualTo(staying.getUuid()));
        assertThat(kept.getSender().getUsername()).isEqualTo("admin");

        // Once the form is deleted, a lookup by its uuid throws IllegalArgumentException rather
        // than returning null.
        secuFormManager.deleteSecuFormByUuid(form.getUuid());
        assertThatThrownBy(() -> secuFormManager.getSecuFormByUuid(form.getUuid())).isInstanceOf(IllegalArgumentException.class);
        // The SubmitBox template is never deleted.
        String template = secuFormManager.getSubmitBoxSecuForm().getUuid();
        secuFormManager.deleteSecuFormByUuid(template);
        assertThat(secuFormManager.getSubmitBoxSecuForm().getUuid()).isEqualTo(template);
    }
}

/*
 * Serves the REST endpoints for submit boxes. Logged-in users can read and change their default
 * box, any caller can look up a box by name, and tickets can be created either by a logged-in user
 * or anonymously against a box UUID. Both ticket paths check the box's enabled flag and the global
 * disable flag, then ask the submit manager to create the ticket. They share one helper that gets
 * an authentication key from the process manager and returns it with some of the request values.
 * The three boolean flags come from configuration properties, while the allow-change setting is
 * read from the config manager on each call. Ticket-process request bodies pass through the
 * registered validator during binding, before the ticket methods run.
 */
package com.dravanix.server.rest.service;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dto.SubmitBoxDTO;
import com.dravanix.dto.rest.ErrorREST;
import com.dravanix.dto.rest.SubmitTicketProcessREST;
import com.dravanix.dto.rest.SubmitboxREST;
import com.dravanix.dto.rest.SubmitboxSettingsREST;
import com.dravanix.dto.rest.wrapper.SubmitTicketProcessRESTWrapper;
import com.dravanix.dto.rest.wrapper.SubmitboxRESTWrapper;
import com.dravanix.exception.SubmitboxNameAlreadyExistsException;
import com.dravanix.exception.SubmitboxNameNotAllowedException;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXSubmitTicketProcess;
import com.dravanix.model.rest.wrapper.DRAVANIXSubmitBoxWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXSubmitTicketProcessWrapper;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.submit.ISubmitManager;
import com.dravanix.server.rest.ApiService;
import com.dravanix.server.rest.validator.submitbox.SubmitTicketProcessValidator;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.util.Assert;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.lang.NonNull;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Api methods for submit boxes. Included with path /api/2/submitbox
 */
@RestController
@RequestMapping("/api/2/submitbox")
public class SubmitboxApiService extends ApiService {
    /**
     * Path suffix for the logged-in ticket endpoint, giving /api/2/submitbox/ticketProcess.
     */
    private static final String SUBMITBOX_TICKET_PROCESS = "/ticketProcess";
    private static final String ASSERTION_NO_LOGGED_IN_USER = "No logged In user found";
    private static final String ASSERTION_NOT_ALLOWED_TO_EDIT = "Edit Submitbox settings is not allowed";
    /**
     * Message key used as assertion text and as the IllegalArgumentException message when a name
     * lookup fails, so a malformed name and an unknown box give the same error.
     */
    private static final String SUBMITBOX_NOT_FOUND_ERROR = "submitbox.notFound";

    /**
     * When true, getSubmitBox reports every box as disabled and both ticket endpoints refuse to
     * create tickets, whatever the box's own enabled flag says.
     */
    @Value("${dravanix.submitBox.disable.global}")
    private boolean submitBoxGlobalDisabled;
    /**
     * Gates the captcha check only on the anonymous createSubmitTicket endpoint; the logged-in
     * ticket endpoint never checks a captcha.
     */
    @Value("${dravanix.submitBox.ticket.captcha.enabled}")
    private boolean submitBoxTicketCaptchaEnabled;
    /**
     * When true, the name in getSubmitBox must end with one separator character plus an
     * eight-character random part, and that part must match the one stored on the box.
     */
    @Value("${dravanix.submitBox.randomizeUrls}")
    private boolean submitBoxRandomizeUrls;

    private ISubmitManager submitManager;
    private IProcessManager processManager;
    private ISecurityManager securityManager;
    private IConfigManager configManager;
    private SubmitTicketProcessValidator submitTicketProcessValidator;

    /**
     * Gets submitbox settings of logged in user
     *
     * @return submitbox settings of logged in user
     */
    @GetMapping(produces = "application/json")
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    public DRAVANIXSubmitBoxWrapper checkActive() {
        IUser user = securityManager.findLoggedInUser();
        Assert.notNull(user, ASSERTION_NO_LOGGED_IN_USER);

        ISubmitBox submitBox = user.getDefaultSubmitBox();
        // The flag is returned alongside the box so the client can tell whether changeSubmitbox
        // will accept an edit; changeSubmitbox asserts on the same key.
        Boolean allowChangeEnabled =
                configManager.findValueBoolean("dravanix.submitbox.allowchange.enabled");
        SubmitboxREST submitboxREST = getAssembler().map(submitBox,
                SubmitboxREST.class);
        SubmitboxSettingsREST submitboxSettingsREST = new SubmitboxSettingsREST(allowChangeEnabled);
        return new SubmitboxRESTWrapper(submitboxREST, submitboxSettingsREST);
    }

    /**
     * Get submitbox by name
     *
     * @param submitBoxName submitbox name
     * @return returns submitbox
     */
    @GetMapping(value = {"/{submitBoxName}"})
    @PreAuthorize("permitAll")
    public DRAVANIXSubmitBoxWrapper getSubmitBox(@PathVariable String submitBoxName) {
        String randomUrlPart = null;
        if(submitBoxRandomizeUrls) {
            try {
                // Example with randomizing on: "inbox-abcd1234" (14 chars) gives randomUrlPart
                // "abcd1234" and name "inbox". The ninth character from the end is dropped
                // whatever it is. A name shorter than nine characters makes substring throw, and
                // that becomes the same not-found error as an unknown box.
                randomUrlPart = submitBoxName.substring(submitBoxName.length() - 8);
                submitBoxName = submitBoxName.substring(0, submitBoxName.length() - 9);

            } catch (IndexOutOfBoundsException e) {
                throw new IllegalArgumentException(SUBMITBOX_NOT_FOUND_ERROR);
            }
        }
        ISubmitBox submitBox = submitManager.findSubmitBoxAndCheckRoleByName(submitBoxName);
        // A null lookup result fails here with the not-found key before any mapping happens.
        Assert.notNull(submitBox, SUBMITBOX_NOT_FOUND_ERROR);
        if (submitBoxRandomizeUrls) {
            // With randomizing on, a wrong suffix fails with the not-found key too, so a caller
            // with only the name gets the same answer as for a box that does not exist.
            Assert.isTrue(StringUtils.equals(submitBox.getRandomUrlPart(), randomUrlPart), "submitbox.notFound");
        }
        SubmitboxREST submitboxREST = getAssembler().map(submitBox,
                SubmitboxREST.class);

        // The global flag only overrides the enabled field in the response; the stored box is not
        // changed.
        if (submitBoxGlobalDisabled) {
            submitboxREST.setEnabled(false);
        }

        SubmitboxRESTWrapper responseSubmitBox = new SubmitboxRESTWrapper();
        responseSubmitBox.setSubmitbox(submitboxREST);
        // Usability problems do not fail the request: the box is still returned, with an error
        // entry attached to the wrapper.
        Collection<String> reasons = submitManager.checkSubmitBoxIsUsable(submitBox);
        if (!reasons.isEmpty()) {
            ErrorREST error = new ErrorREST();
            error.setError("submitbox.not.usable");
            // Reasons are joined with commas, e.g. ["a","b"] gives "a,b". The Optional from reduce
            // is always present here because the collection was checked to be non-empty.
            error.setMetadata(Map.of("reasons",
                    reasons.stream().reduce((x,y) -> x.concat(",").concat(y)).get())
            );
            responseSubmitBox.setError(error);
        }
        return responseSubmitBox;
    }

    /**
     * Changes settings of submitbox
     *
     * @param submitBoxRESTWrapper REST object representation of submit boxes
     * @return submitbox with changed settings
     */
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    @PostMapping
    public DRAVANIXSubmitBoxWrapper changeSubmitbox(@RequestBody @Validated SubmitboxRESTWrapper submitBoxRESTWrapper)
            throws SubmitboxNameNotAllowedException, SubmitboxNameAlreadyExistsException {
        IUser user = securityManager.findLoggedInUser();
        Assert.notNull(user, ASSERTION_NO_LOGGED_IN_USER);
        Boolean allowChangeEnabled =
                configManager.findValueBoolean("dravanix.submitbox.allowchange.enabled");
        // A false allow-change setting rejects the request before the body is mapped or anything
        // is updated.
        Assert.isTrue(allowChangeEnabled, ASSERTION_NOT_ALLOWED_TO_EDIT);

        SubmitboxREST submitboxREST = submitBoxRESTWrapper.getSubmitbox();
        // The client's REST box is mapped to a DTO and handed to the manager with the logged-in
        // user's UUID. The response is built from what the manager returns, not from the request
        // body.
        ISubmitBox submitBox = getAssembler().map(submitboxREST,
                SubmitBoxDTO.class);
        String userEmail = user.getEmail();
        Assert.notNull(submitBox, "Can not determine submitbox for user " + userEmail);

        ISubmitBox mappedSubmitbox = submitManager.updateSubmitbox(submitBox, user.getUuid());
        SubmitboxREST resultSubmitbox = getAssembler().map(mappedSubmitbox,
                SubmitboxREST.class);

        // Rebuilt with the flag asserted above, so a successful response always reports
        // allow-change as true.
        SubmitboxSettingsREST submitboxSettingsREST =
                new SubmitboxSettingsREST(allowChangeEnabled);
        return new SubmitboxRESTWrapper(resultSubmitbox, submitboxSettingsREST);
    }

    /**
     * Creates a new submit ticket and returns the ticket process
     *
     * @param submitTicketProcessRESTWrapper request with the ticket process values
     * @return the created ticket process
     */
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    @PostMapping(value = {SUBMITBOX_TICKET_PROCESS})
    public DRAVANIXSubmitTicketProcessWrapper createSubmitTicketProcess(@RequestBody @Validated SubmitTicketProcessRESTWrapper submitTicketProcessRESTWrapper) {
        // retrieve logged in user
        IUser user = securityManager.findLoggedInUser();
        Assert.notNull(user, ASSERTION_NO_LOGGED_IN_USER);

        // retrieve submitBox from logged in user
        ISubmitBox submitBox = user.getDefaultSubmitBox();
        String userEmail = user.getEmail();
        Assert.notNull(submitBox, "Can not determine submitbox for user " + userEmail);
        // Either a disabled box or the global flag stops ticket creation with an
        // IllegalArgumentException before the manager is called.
        if (!submitBox.isEnabled() || submitBoxGlobalDisabled) {
            throw new IllegalArgumentException("SubmitBox for provided uuid is not active.");
        }

        // create a submit ticket from sumitBox and values from DTO

        DRAVANIXSubmitTicketProcess submitTicketProcess = submitTicketProcessRESTWrapper.getSubmitTicketProcess();

        // The create-user argument is the negation of the request's suppress flag, so
        // createUserSuppressed=true passes false. The result is cast because the helper needs an
        // ISubmitTicket.
        ISubmitTicket ticket = (ISubmitTicket) submitManager.createSubmitTicket(
                submitBox.getUuid(),
                submitTicketProcess.getRecipientEmail(),
                submitTicketProcess.getSubject(),
                submitTicketProcess.getBody(),
                !submitTicketProcess.isCreateUserSuppressed(),
                submitTicketProcess.isSendNotification());

        return getDravanixSubmitTicketProcessWrapper(submitTicketProcess, ticket);

    }


    /**
     * Anonymous counterpart of createSubmitTicketProcess: the box is named by a UUID in the
     * request body instead of coming from a logged-in user, and a captcha can be required. Binding
     * validation runs before the method body, so it precedes the captcha check.
     */
    @PreAuthorize("permitAll")
    @PostMapping(value = {"/createSubmitTicket"})
    @ResponseBody
    public DRAVANIXSubmitTicketProcessWrapper createSubmitTicket(@RequestBody @Validated SubmitTicketProcessRESTWrapper submitTicketProcessRESTWrapper,
                                                              @RequestParam(required = false) String kaptcha,
                                                              HttpServletRequest request,
                                                              HttpServletResponse response) {

        // A wrong captcha returns a 400 response with an error body instead of throwing. This
        // happens before any body value is read or any box is looked up.
        if (submitBoxTicketCaptchaEnabled && !RequestUtil.validateKaptcha(request, kaptcha)) {
            // return HTTP code bad request with kaptcha verification failed
            return prepareCaptchaWrongResponse(response);
        }

        DRAVANIXSubmitTicketProcess submitTicketProcess = submitTicketProcessRESTWrapper.getSubmitTicketProcess();
        String submitBoxUuid = submitTicketProcess.getSubmitBoxUuid();
        // The UUID must be present in the body; the box it names then faces the same enabled and
        // global checks as in the logged-in path.
        Assert.notNull(submitBoxUuid, "SubmitBoxUuid is needed");

        // find submit box to check if enabled
        ISubmitBox submitBox = submitManager.findSubmitBoxAndCheckRoleByUuid(submitBoxUuid);
        if (!submitBox.isEnabled() || submitBoxGlobalDisabled) {
            throw new IllegalArgumentException("SubmitBox for provided uuid is not active.");
        }

        ISubmitTicket ticket = (ISubmitTicket) submitManager.createSubmitTicket(
                submitBoxUuid,
                submitTicketProcess.getRecipientEmail(),
                submitTicketProcess.getSubject(),
                submitTicketProcess.getBody(),
                !submitTicketProcess.isCreateUserSuppressed(),
                submitTicketProcess.isSendNotification());

        return getDravanixSubmitTicketProcessWrapper(submitTicketProcess, ticket);
    }

    @NonNull
    private DRAVANIXSubmitTicketProcessWrapper getDravanixSubmitTicketProcessWrapper(DRAVANIXSubmitTicketProcess requestSubmitTicketProcessREST, ISubmitTicket ticket) {
        // The key for the new ticket comes from the process manager and is mapped into the
        // response object. Only the recipient and the two flags are copied back from the request;
        // subject and body are not echoed.
        String authenticationKey = processManager.createSubmitBoxAuthenticationTicket(ticket);

        SubmitTicketProcessREST submitTicketProcessREST = getAssembler().map(authenticationKey, SubmitTicketProcessREST.class);
        submitTicketProcessREST.setRecipientEmail(requestSubmitTicketProcessREST.getRecipientEmail());
        submitTicketProcessREST.setCreateUserSuppressed(requestSubmitTicketProcessREST.isCreateUserSuppressed());
        submitTicketProcessREST.setSendNotification(requestSubmitTicketProcessREST.isSendNotification());

        SubmitTicketProcessRESTWrapper submitTicketProcessRESTWrapper = new SubmitTicketProcessRESTWrapper();
        submitTicketProcessRESTWrapper.setSubmitTicketProcess(submitTicketProcessREST);

        return submitTicketProcessRESTWrapper;
    }

    /**
     * Applies the validator only to the model attribute named submitTicketProcessRESTWrapper,
     * which is the parameter name in both ticket endpoints. The changeSubmitbox body is bound
     * under another name and is not checked by it.
     */
    @InitBinder(value = {"submitTicketProcessRESTWrapper"})
    protected void initBinder(WebDataBinder binder) {
        binder.addValidators(submitTicketProcessValidator);
    }

    private SubmitTicketProcessRESTWrapper prepareCaptchaWrongResponse(HttpServletResponse response) {
        // Sets 400 directly on the servlet response while still returning a wrapper, so the client
        // gets both the status and an error body with code captchaWrong and a message key.
        response.setStatus(HttpStatus.BAD_REQUEST.value());
        ErrorREST errorRESTObj = new ErrorREST();
        errorRESTObj.setError("captchaWrong");
        errorRESTObj.setMessage("APIError.captchaWrong");
        SubmitTicketProcessRESTWrapper submitTicketProcessRESTWrapper = new SubmitTicketProcessRESTWrapper();
        submitTicketProcessRESTWrapper.setError(errorRESTObj);

        return submitTicketProcessRESTWrapper;
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    @Autowired
    public void setProcessManager(@Qualifier("processManager") IProcessManager processManager) {
        this.processManager = processManager;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    /**
     * This flag can be used to disable all submitboxes in whole system.
     *
     * @param submitBoxGlobalDisabled Option to disable submitboxes.
     */
    public void setSubmitBoxGlobalDisabled(boolean submitBoxGlobalDisabled) {
        // Replaces the value injected from configuration; since the controller instance is shared,
        // the new value applies to every later request.
        this.submitBoxGlobalDisabled = submitBoxGlobalDisabled;
    }

    public void setSubmitBoxRandomizeUrls(boolean submitBoxRandomizeUrls) {
        this.submitBoxRandomizeUrls = submitBoxRandomizeUrls;
    }

    public void setSubmitBoxTicketCaptchaEnabled(boolean submitBoxTicketCaptchaEnabled) {
        this.submitBoxTicketCaptchaEnabled = submitBoxTicketCaptchaEnabled;
    }

    @Autowired
    public void setSubmitManager(@Qualifier("submitManager") ISubmitManager submitManager) {
        this.submitManager = submitManager;
    }

    @Autowired
    public void setSubmitTicketProcessValidator(SubmitTicketProcessValidator submitTicketProcessValidator) {
        this.submitTicketProcessValidator = submitTicketProcessValidator;
    }
}

/*
 * Provides REST endpoints that manage SecuForms and that serve a fillable client view of one form.
 * The management endpoints create, update, copy, delete and list forms and their history, mapping
 * between model objects and REST DTOs through the inherited assembler and delegating storage to
 * the SecuForm manager. getClientSecuForm instead finds a form by trailing path or, for submit-box
 * requests, through a submit ticket, and it rejects inactive forms, templates and used tickets.
 * Collaborators arrive by setter injection, and an init binder attaches the form validator to
 * SecuFormRESTWrapper bodies.
 */
package com.dravanix.server.rest.service;

import com.dravanix.dto.rest.SecuFormClientREST;
import com.dravanix.dto.rest.SecuFormHistoryDataREST;
import com.dravanix.dto.rest.SecuFormREST;
import com.dravanix.dto.rest.wrapper.SecuFormClientRESTWrapper;
import com.dravanix.dto.rest.wrapper.SecuFormHistoryRESTWrapper;
import com.dravanix.dto.rest.wrapper.SecuFormRESTWrapper;
import com.dravanix.exception.SecuFormNotActivatedException;
import com.dravanix.exception.SecuFormOpenTemplateException;
import com.dravanix.exception.SubmitBoxNotActivatedException;
import com.dravanix.exception.SubmitTicketAlreadyUsedException;
import com.dravanix.model.ISecuForm;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXMail.MailType;
import com.dravanix.model.rest.DRAVANIXSecuForm;
import com.dravanix.model.rest.wrapper.DRAVANIXSecuFormClientWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXSecuFormWrapper;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.server.manager.secuform.ISecuFormHistoryManager;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.submit.ISubmitManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.rest.ApiService;
import com.dravanix.server.rest.validator.secuform.SecuFormValidator;
import com.dravanix.util.Assert;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Log4j2
@RestController
@RequestMapping("/api/2/secuform")
public class SecuFormApiService extends ApiService {

    /**
     * Used as the default of the type request parameter, so the text must equal a MailType
     * constant name for Spring's enum conversion to work; requests without a type take the
     * trailing-path branch.
     */
    private static final String DEFAULT_MAIL_TYPE = "SECUFORM";

    /**
     * Message passed to Assert.notNull wherever a UUID lookup must find a form.
     */
    public static final String SECU_FORM_DOES_NOT_EXIST = "SecuForm does not exist!";
    private ISecuFormManager secuFormManager;
    private ISecuFormHistoryManager secuFormHistoryManager;
    private ISecurityManager securityManager;
    private IUserManager userManager;
    private SecuFormValidator secuFormValidator;
    private ISubmitManager submitManager;

    @Autowired
    public void setSecuFormHistoryManager(ISecuFormHistoryManager secuFormHistoryManager) {
        this.secuFormHistoryManager = secuFormHistoryManager;
    }

    @Autowired
    public void setSecuFormManager(ISecuFormManager secuFormManager) {
        this.secuFormManager = secuFormManager;
    }

    @Autowired
    public void setSecuFormValidator(SecuFormValidator secuFormValidator) {
        this.secuFormValidator = secuFormValidator;
    }

    @Autowired
    public void setSecurityManager(ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Autowired
    public void setSubmitManager(@Qualifier("submitManager") ISubmitManager submitManager) {
        this.submitManager = submitManager;
    }

    @Autowired
    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }

    @PreAuthorize("hasRole('ROLE_SECUFORMS')")
    @PostMapping("/validateTrailingPath")
    public ResponseEntity<Object> validateTrailingPath(@RequestBody SecuFormRESTWrapper restWrapper, BindingResult result) {
        DRAVANIXSecuForm secuform = restWrapper.getSecuform();
        secuFormValidator.validateTrailingPath(secuform, result);

        if (result.hasErrors()) {
            return new ResponseEntity<>(result.getFieldError("secuform.trailingPath"), HttpStatus.BAD_REQUEST);
        }
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @PreAuthorize("hasRole('ROLE_SECUFORMS')")
    @PostMapping
    public SecuFormRESTWrapper createSecuForm(@RequestBody @Validated SecuFormRESTWrapper restWrapper) {
        // Only the name and the active flag are read from the body. The owner is the logged-in
        // user from the security manager.
        String name = restWrapper.getSecuform().getName();
        boolean isActive = restWrapper.getSecuform().isActive();
        IUser user = securityManager.findLoggedInUser();
        return toRESTSecuForm(secuFormManager.createSecuForm(name, isActive, user));
    }

    @PreAuthorize("hasAnyRole('ROLE_SECUFORMS', 'ROLE_ADMIN')")
    @PutMapping("/{identifier}")
    public DRAVANIXSecuFormWrapper updateSecuForm(@PathVariable String identifier, @RequestBody @Validated SecuFormRESTWrapper wrapper) {
        // The form is looked up twice: once for the existence check, and once for the object that
        // is merged and saved.
        Assert.notNull(secuFormManager.getSecuFormByUuid(identifier), SECU_FORM_DOES_NOT_EXIST);
        ISecuForm secuFormByUuid = secuFormManager.getSecuFormByUuid(identifier);
        // merge copies the request DTO's values onto the loaded model before it is persisted, and
        // the response is then built from that merged object.
        getAssembler().merge(wrapper.getSecuform(), secuFormByUuid);
        secuFormManager.updateSecuForm(secuFormByUuid);

        return toRESTSecuForm(secuFormByUuid);
    }

    @PreAuthorize("hasRole('ROLE_SECUFORMS')")
    @PutMapping("/{identifier}/sender/username/{username}")
    public void updateSenderByUsername(@PathVariable("identifier") String secuformIdentifier, @PathVariable("username") String userUsername) {
        // Both the form and the user must exist before the sender is set. The manager receives the
        // username and the form UUID, not the loaded objects.
        Assert.notNull(secuFormManager.getSecuFormByUuid(secuformIdentifier), SECU_FORM_DOES_NOT_EXIST);
        Assert.notNull(userManager.findUserByUsername(userUsername), "User does not exist!");
        secuFormManager.setSecuFormSender(userUsername, secuformIdentifier);
    }

    /**
     * Three conditions must all hold: the testingStageChecker method check, the ROOT or ADMIN
     * role, and the SECUFORMS role.
     */
    @PreAuthorize("checkMethod('testingStageChecker') and hasAnyRole('ROLE_ROOT', 'ROLE_ADMIN') and hasRole('ROLE_SECUFORMS')")
    @DeleteMapping
    public void deleteAllSecuForms() {
        secuFormManager.deleteAllSecuForms();
    }

    /**
     * @param identifier for the SecuForm
     */
    @PreAuthorize("hasRole('ROLE_SECUFORMS')")
    @DeleteMapping("/{identifier}")
    public DRAVANIXSecuFormWrapper deleteSecuForm(@PathVariable String identifier) {
        secuFormManager.deleteSecuFormByUuid(identifier);
        // The response is a wrapper whose secuform is null, not a view of the deleted form.
        SecuFormRESTWrapper wrapper = new SecuFormRESTWrapper();
        wrapper.setSecuform(null);
        return wrapper;
    }

    @PreAuthorize("hasRole('ROLE_SECUFORMS')")
    @PostMapping("/{identifier}/copy")
    public DRAVANIXSecuFormWrapper copySecuForm(@PathVariable String identifier) {
        ISecuForm secuFormByUuid = secuFormManager.getSecuFormByUuid(identifier);
        Assert.notNull(secuFormByUuid, SECU_FORM_DOES_NOT_EXIST);
        // The manager's copy result is mapped, not the source form that was looked up.
        return toRESTSecuForm(secuFormManager.copySecuForm(secuFormByUuid));
    }

    /**
     * in some cases it is allowed to get secuform when identifier is a submit ticket uuid
     *
     * @param identifier must be a valid trailingpath or submit ticket uuid
     */
    @PreAuthorize("checkParam('isSecuFormRestrictedPermissionChecker')")
    @GetMapping("/{identifier}/toFillOut")
    public DRAVANIXSecuFormClientWrapper getClientSecuForm(@PathVariable String identifier, @RequestParam(required = false, defaultValue = DEFAULT_MAIL_TYPE) MailType type) throws SecuFormNotActivatedException, SecuFormOpenTemplateException, SubmitTicketAlreadyUsedException, SubmitBoxNotActivatedException {
        // With type SUBMITBOX, the identifier is a submit ticket UUID and the form is the one
        // returned by getSubmitBoxSecuForm. Any other type treats the identifier as a trailing
        // path.
        if (MailType.SUBMITBOX.equals(type)) {
            return toClientRESTSubmitboxSecuForm(secuFormManager.getSubmitBoxSecuForm(), identifier);
        }
        return toClientRESTSecuForm(secuFormManager.getSecuFormByTrailingPath(identifier), identifier);
    }

    @PreAuthorize("hasAnyRole('ROLE_SECUFORMS', 'ROLE_ADMIN')")
    @GetMapping
    public List<SecuFormRESTWrapper> getAllSecuForms() {
        List<ISecuForm> allSecuForms = secuFormManager.getAllSecuForms();
        // isNotEmpty is false for both null and empty, so a null result from the manager still
        // yields an empty LinkedList.
        if (CollectionUtils.isNotEmpty(allSecuForms)) {
            return allSecuForms.stream().map(this::toRESTSecuForm).collect(Collectors.toCollection(LinkedList::new));
        }
        return new LinkedList<>();
    }

    @PreAuthorize("hasAnyRole('ROLE_SECUFORMS', 'ROLE_ADMIN')")
    @GetMapping("/{identifier}")
    public DRAVANIXSecuFormWrapper getSecuForm(@PathVariable String identifier) {
        return toRESTSecuForm(secuFormManager.getSecuFormByUuid(identifier));
    }

    @PreAuthorize("hasAnyRole('ROLE_SECUFORMS', 'ROLE_ADMIN')")
    @GetMapping("/{identifier}/history")
    public List<SecuFormHistoryRESTWrapper> getSecuFormHistory(@PathVariable String identifier) {
        // Each history entry is mapped to its REST DTO and given its own wrapper, keeping the
        // order of the manager's list.
        return secuFormHistoryManager.getHistory(identifier).stream()
                .map(secuFormHistoryData -> {
                    SecuFormHistoryDataREST secuFormHistoryDataREST = getAssembler().map(secuFormHistoryData, SecuFormHistoryDataREST.class);
                    return new SecuFormHistoryRESTWrapper(secuFormHistoryDataREST);
                }).collect(Collectors.toCollection(LinkedList::new));
    }

    /**
     * Maps a model form to the REST DTO and wraps it; list, get, create, update and copy all build
     * their responses with it.
     */
    private SecuFormRESTWrapper toRESTSecuForm(ISecuForm secuForm) {
        SecuFormREST secuFormREST = getAssembler().map(secuForm, SecuFormREST.class);
        SecuFormRESTWrapper wrapper = new SecuFormRESTWrapper();
        wrapper.setSecuform(secuFormREST);
        return wrapper;
    }

    /**
     * The form is mapped first, and then the ticket is checked. A finished or closed ticket throws
     * SubmitTicketAlreadyUsedException, naming the identifier. Otherwise the manager applies the
     * ticket and the best security level found for it to the DTO, and its result is what goes into
     * the wrapper.
     */
    private SecuFormClientRESTWrapper toClientRESTSubmitboxSecuForm(ISecuForm secuForm, String identifier) throws SubmitTicketAlreadyUsedException, SubmitBoxNotActivatedException {
        SecuFormClientREST secuFormREST = getAssembler().map(secuForm, SecuFormClientREST.class);
        ISubmitTicket ticket = submitManager.findSubmitTicketByUuid(identifier);
        if (submitManager.isSubmitTicketFinishedOrClosed(ticket)) {
            throw new SubmitTicketAlreadyUsedException("The submitTicket [" + identifier + "] was already used. No further usage possible.");
        }
        int bestSecurityLevel = submitManager.findBestSecurityLevel(ticket);
        SecuFormClientREST result = secuFormManager.setTicketInfosToSecuForm(secuFormREST, identifier, ticket, bestSecurityLevel);

        SecuFormClientRESTWrapper wrapper = new SecuFormClientRESTWrapper();
        wrapper.setSecuform(result);
        return wrapper;
    }

    private SecuFormClientRESTWrapper toClientRESTSecuForm(ISecuForm secuForm, String identifier) throws SecuFormNotActivatedException, SecuFormOpenTemplateException {
        // A null form and an inactive form raise the same exception, so a caller cannot tell an
        // unknown trailing path from a deactivated form.
        if (secuForm == null || !secuForm.isActive()) {
            throw new SecuFormNotActivatedException("SecuForm of given identifier is either not available or not active", identifier);
        }
        // submit box templates must not be opened directly via their trailing path
        if (secuForm.isSubmitBoxTemplate()) {
            throw new SecuFormOpenTemplateException("It is not allowed to open this template SecuForm directly", identifier);
        }

        SecuFormClientREST secuFormREST = getAssembler().map(secuForm, SecuFormClientREST.class);
        // The recipient lists are filled in after mapping, from the manager, and split into
        // mandatory and optional recipients.
        secuFormREST.setMandatoryRecipients(secuFormManager.getMandatoryRecipientsForSecuFormClient(secuForm));
        secuFormREST.setOptionalRecipients(secuFormManager.getOptionalRecipientsForSecuFormClient(secuForm));
        SecuFormClientRESTWrapper wrapper = new SecuFormClientRESTWrapper();
        wrapper.setSecuform(secuFormREST);
        return wrapper;
    }

    @InitBinder(value = "secuFormRESTWrapper")
    protected void initBinder(WebDataBinder binder) {
        binder.addValidators(secuFormValidator);
    }

}

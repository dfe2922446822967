/*
 * Serves create-or-update, delete and list operations for the recipients of one SecuForm, under a
 * URL that carries the form's UUID. Request DTOs are mapped to model objects through the inherited
 * assembler, and the SecuForm manager does the lookups and persistence. Results are mapped back
 * into REST wrappers. Collaborators are set by setter injection after the no-argument constructor
 * runs, and the class-level rule requires the SECUFORMS or ADMIN role for every endpoint here.
 */
package com.dravanix.server.rest.service;

import com.dravanix.dto.rest.SecuFormRecipientREST;
import com.dravanix.dto.rest.wrapper.RecipientRESTWrapper;
import com.dravanix.exception.E2EDisabledException;
import com.dravanix.model.ISecuFormRecipient;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.model.SecuForm;
import com.dravanix.server.model.SecuFormRecipient;
import com.dravanix.server.rest.ApiService;
import com.dravanix.server.rest.validator.secuform.SecuFormRecipientValidator;

import java.util.List;

import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Log4j2
@RestController
@Controller
@PreAuthorize("hasAnyRole('ROLE_SECUFORMS', 'ROLE_ADMIN')")
@RequestMapping("/api/2/secuform/{secuFormId}/recipient")
@NoArgsConstructor
public class RecipientApiService extends ApiService {

    private ISecuFormManager secuFormManager;
    private SecuFormRecipientValidator secuFormRecipientValidator;

    @PostMapping
    public RecipientRESTWrapper createOrUpdateRecipient(@PathVariable String secuFormId, @RequestBody @Validated RecipientRESTWrapper restWrapper) throws E2EDisabledException {
        SecuFormRecipient recipient = getAssembler().map(restWrapper.getRecipient(), SecuFormRecipient.class);
        // check if secuform security level high and e2e enabled
        if (((SecuForm) secuFormManager.getSecuFormByUuid(secuFormId)).getSecurityLevel() >= 20) {
            if (!secuFormManager.isRecipientE2eEnabled(recipient)) {
                // The exception carries the recipient's name, taken from the object mapped from
                // the request.
                throw new E2EDisabledException("Recipient of given identifier is not e2eEnabled.", recipient.getName());
            }
        }
        // The response is built from the manager's returned recipient rather than from the mapped
        // request object.
        return toRestRecipient(secuFormManager.createOrUpdateSecuFormRecipient(recipient, secuFormId));
    }

    @DeleteMapping("/{id}")
    public void deleteRecipient(@PathVariable("id") String recipientId) {
        secuFormManager.deleteRecipient(recipientId);
    }

    @GetMapping
    public List<RecipientRESTWrapper> getAllRecipient(@PathVariable String secuFormId) {
        // Stream.toList returns an unmodifiable list, and a form without recipients gives an empty
        // list.
        return secuFormManager.getRecipientsBySecuForm(secuFormId).stream()
                .map(this::toRestRecipient)
                .toList();
    }

    @Autowired
    public void setSecuFormManager(@Qualifier("secuFormManager") ISecuFormManager secuFormManager) {
        this.secuFormManager = secuFormManager;
    }

    @Autowired
    public void setSecuFormRecipientValidator(SecuFormRecipientValidator secuFormRecipientValidator) {
        this.secuFormRecipientValidator = secuFormRecipientValidator;
    }

    /**
     * Maps one recipient to its REST DTO and wraps it, so create and list return the same wrapper
     * shape.
     */
    private RecipientRESTWrapper toRestRecipient(ISecuFormRecipient recipient) {
        SecuFormRecipientREST rest = getAssembler().map(recipient, SecuFormRecipientREST.class);
        RecipientRESTWrapper wrapper = new RecipientRESTWrapper();
        wrapper.setRecipient(rest);
        return wrapper;
    }

    @InitBinder(value = "recipientRESTWrapper")
    protected void initBinder(WebDataBinder binder) {
        binder.addValidators(secuFormRecipientValidator);
    }

}

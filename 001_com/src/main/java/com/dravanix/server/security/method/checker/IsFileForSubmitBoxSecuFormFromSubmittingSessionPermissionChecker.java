/*
 * Lets a submitting session reach a file when the session's permitted secuform is a submit box
 * template and the file lies at some submit share. Unlike the plain secuform variant, the file is
 * not tied to the permitted secuform itself, because the submit share lookup uses only the file
 * identifier. Session and argument are validated first, as in the sibling checkers.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.ISecuForm;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.node.ISubmitShareRepository;
import com.dravanix.server.persistence.secuform.ISecuFormRepository;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IsFileForSubmitBoxSecuFormFromSubmittingSessionPermissionChecker extends BaseSecuFormSubmittingSessionPermissionChecker {

    /**
     * Used to load the permitted secuform so that its submit box flag can be read.
     */
    private ISecuFormRepository secuFormRepository;

    private ISubmitShareRepository submitShareRepository;

    @Override
    protected boolean check(IUser loggedInUser, Object arg) {
        /* get secuform from session */
        Optional<String> permittedUuidOptional = retrievePermittedSecuFormUuidFromSession();
        if (permittedUuidOptional.isEmpty()) {
            return false;
        }
        String permittedSecuFormUuid = permittedUuidOptional.get();
        /* assert method argument (file identifier) is not null / empty */
        Optional<String> meaningfulArgOptional = retrieveMeaningfulString(arg);
        if (meaningfulArgOptional.isEmpty()) {
            return false;
        }
        // In the check below, a secuform uuid with no stored secuform maps to false, and && skips
        // the submit share query whenever the template test fails.
        String meaningfulArg = meaningfulArgOptional.get();
        /* check if secuform is a submit box template and file belongs to a submit share */
        return Optional.ofNullable(secuFormRepository.findByUuid(permittedSecuFormUuid))
                .map(ISecuForm::isSubmitBoxTemplate)
                .orElse(false) && submitShareRepository.isFileAtSubmitShare(meaningfulArg);
    }

    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        return null;
    }

    @Autowired
    public void setSecuFormRepository(ISecuFormRepository secuFormRepository) {
        this.secuFormRepository = secuFormRepository;
    }

    @Autowired
    public void setSubmitShareRepository(ISubmitShareRepository submitShareRepository) {
        this.submitShareRepository = submitShareRepository;
    }
}

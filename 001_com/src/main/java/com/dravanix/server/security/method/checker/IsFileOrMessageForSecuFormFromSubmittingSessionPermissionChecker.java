/*
 * Lets a submitting session reach a file or message named by the argument when that identifier is
 * a file at the permitted secuform or a share at it. It follows the same session-then-argument
 * order as the file-only checker and adds the share test as an alternative.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.secuform.ISecuFormRepository;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IsFileOrMessageForSecuFormFromSubmittingSessionPermissionChecker extends BaseSecuFormSubmittingSessionPermissionChecker {

    private ISecuFormRepository secuFormRepository;

    @Override
    protected boolean check(IUser loggedInUser, Object arg) {
        /* get secuform from session */
        Optional<String> permittedUuidOptional = retrievePermittedSecuFormUuidFromSession();
        if (permittedUuidOptional.isEmpty()) {
            return false;
        }
        String permittedSecuFormUuid = permittedUuidOptional.get();
        /* assert method argument (file or message identifier) is not null / empty */
        Optional<String> meaningfulArgOptional = retrieveMeaningfulString(arg);
        if (meaningfulArgOptional.isEmpty()) {
            return false;
        }
        // The share test below runs only if the file test fails, since || short-circuits; both
        // tests receive the same identifier.
        String meaningfulArg = meaningfulArgOptional.get();
        /* check if file belongs to secuform or identifier denotes a share of the secuform */
        return secuFormRepository.isFileAtSecuForm(permittedSecuFormUuid, meaningfulArg)
                || secuFormRepository.isShareAtSecuForm(permittedSecuFormUuid, meaningfulArg);
    }

    /**
     * No IUUIDAware type is declared; the argument is read as a plain String.
     */
    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        return null;
    }

    @Autowired
    public void setSecuFormRepository(ISecuFormRepository secuFormRepository) {
        this.secuFormRepository = secuFormRepository;
    }
}

package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.node.ISecuFormShareRepository;
import com.dravanix.server.persistence.secuform.ISecuFormRepository;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IsFileOrMessageForSecuFormFromSubmittingSessionPermissionChecker extends BaseSecuFormSubmittingSessionPermissionChecker {

    private ISecuFormRepository secuFormRepository;

    private ISecuFormShareRepository secuFormShareRepository;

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
        String meaningfulArg = meaningfulArgOptional.get();
        /* check if file belongs to secuform or identifier denotes a secuform share */
        return secuFormRepository.isFileAtSecuForm(permittedSecuFormUuid, meaningfulArg)
                || Optional.ofNullable(secuFormShareRepository.findByUuid(meaningfulArg)).isPresent();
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
    public void setSecuFormShareRepository(ISecuFormShareRepository secuFormShareRepository) {
        this.secuFormShareRepository = secuFormShareRepository;
    }
}

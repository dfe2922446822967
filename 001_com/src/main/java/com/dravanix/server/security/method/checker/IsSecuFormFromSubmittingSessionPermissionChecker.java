/*
 * Admits a secuform mail only from the session that was permitted for that same secuform: the
 * session's permitted uuid must match the secuform identifier carried by the mail. Each of these
 * denies: a missing session value, a non-mail argument, another mail type, or a null identifier.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXMail;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class IsSecuFormFromSubmittingSessionPermissionChecker extends BaseSecuFormSubmittingSessionPermissionChecker {

    @Override
    protected boolean check(IUser loggedInUser, Object arg) {
        /* get secuform from session */
        Optional<String> permittedUuidOptional = retrievePermittedSecuFormUuidFromSession();
        if (permittedUuidOptional.isEmpty()) {
            return false;
        }
        String permittedSecuFormUuid = permittedUuidOptional.get();
        /* assert mail type is secuform */
        Optional<DRAVANIXMail> mailOptional = retrieveDravanixMail(arg);
        if (mailOptional.isEmpty()) {
            return false;
        }
        DRAVANIXMail dravanixMail = mailOptional.get();
        if (!DRAVANIXMail.MailType.SECUFORM.equals(dravanixMail.getType())) {
            return false;
        }
        /* assert secuform identifier is not null */
        Optional<String> secuFormIdentifierOptional = Optional.ofNullable(dravanixMail.getSecuFormIdentifier());
        // The match below ignores case, so a session value "AB12" accepts an identifier "ab12". A
        // blank identifier cannot match, because the session value is never blank.
        if (secuFormIdentifierOptional.isEmpty()) {
            return false;
        }
        /* check if secuform belongs to user session */
        return permittedSecuFormUuid.equalsIgnoreCase(secuFormIdentifierOptional.get());
    }

    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        return null;
    }
}

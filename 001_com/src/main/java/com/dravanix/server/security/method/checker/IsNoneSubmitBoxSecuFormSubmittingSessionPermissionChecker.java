/*
 * Admits a mail only in a session that exists but carries no permitted secuform, and only when the
 * argument wraps a mail of type DEFAULT or SECUFORM.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXMail;

import jakarta.servlet.http.HttpSession;

import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class IsNoneSubmitBoxSecuFormSubmittingSessionPermissionChecker extends BaseSecuFormSubmittingSessionPermissionChecker {

    @Override
    protected boolean check(IUser loggedInUser, Object arg) {
        /* assert session exists and holds no permitted secuform */
        Optional<HttpSession> sessionOptional = retrieveSession();
        if (sessionOptional.isEmpty()) {
            return false;
        }
        // Tests the raw attribute, so any value denies, even a blank string or a non-String,
        // although the base helper would ignore such values.
        if (Objects.nonNull(sessionOptional.get().getAttribute("dravanix.permitted.secuform.uuid"))) {
            return false;
        }
        /* assert argument contains a mail */
        Optional<DRAVANIXMail> mailOptional = retrieveDravanixMail(arg);
        if (mailOptional.isEmpty()) {
            return false;
        }
        // Comparing from the constants means a mail with a null type yields false rather than
        // throwing.
        DRAVANIXMail mail = mailOptional.get();
        /* check if mail type is default or secuform */
        return DRAVANIXMail.MailType.DEFAULT.equals(mail.getType()) || DRAVANIXMail.MailType.SECUFORM.equals(mail.getType());
    }

    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        return null;
    }
}

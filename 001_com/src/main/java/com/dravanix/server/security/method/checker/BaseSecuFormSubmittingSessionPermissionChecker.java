/*
 * Supplies shared lookups for checkers that decide on requests made during a secuform submitting
 * session. Each helper reads the current HTTP session or unwraps a method argument and returns an
 * Optional that is empty whenever a step yields nothing usable, so subclasses can reject with a
 * single isEmpty test.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.dto.rest.wrapper.MailRESTWrapper;
import com.dravanix.model.rest.DRAVANIXMail;

import jakarta.servlet.http.HttpSession;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class BaseSecuFormSubmittingSessionPermissionChecker extends BasePermissionChecker {

    /**
     * Empty when there is no session, when the attribute is missing or not a String, or when it is
     * blank.
     */
    protected Optional<String> retrievePermittedSecuFormUuidFromSession() {
        return retrieveSession()
                .map(session -> session.getAttribute("dravanix.permitted.secuform.uuid"))
                .filter(String.class::isInstance)
                .map(String.class::cast)
                .filter(StringUtils::isNotBlank);
    }

    protected Optional<HttpSession> retrieveSession() {
        // Empty outside a request; getSession(false) keeps this lookup from creating a new
        // session.
        return Optional.ofNullable(RequestContextHolder.getRequestAttributes())
                .map(ServletRequestAttributes.class::cast)
                .map(ServletRequestAttributes::getRequest)
                .map(request -> request.getSession(false))
                .filter(Objects::nonNull);
    }

    protected Optional<DRAVANIXMail> retrieveDravanixMail(Object arg) {
        // Only a MailRESTWrapper whose mail is non-null yields a value.
        return Optional.ofNullable(arg)
                .filter(MailRESTWrapper.class::isInstance)
                .map(MailRESTWrapper.class::cast)
                .map(MailRESTWrapper::getMail)
                .filter(Objects::nonNull);
    }

    protected Optional<String> retrieveMeaningfulString(Object arg) {
        return Optional.ofNullable(arg)
                .filter(String.class::isInstance)
                .map(String.class::cast)
                .filter(StringUtils::isNotBlank);
    }
}

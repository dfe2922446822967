/*
 * Turns inbox forwarding domain errors into runtime exceptions for the GraphQL layer. Callers pass
 * a failed result's error to throwException, which picks an exception by the error's runtime type
 * and throws it, so control never returns to the caller. Validation errors keep their per-argument
 * details, while application errors carry only their code.
 */
package com.dravanix.secumails.domain.inboxforwarding.graphql;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.secumails.domain.inboxforwarding.application.InboxForwardingApplicationError;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingError;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingValidationError;

import io.vavr.API;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Only static members, so no instances are created.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class InboxForwardingErrorHandler {
    /**
     * vavr Match tries the cases in order and builds the exception from the first type that
     * matches. An error of any other subtype matches no case, so vavr throws its own MatchError
     * instead.
     */
    static void throwException(InboxForwardingError inboxForwardingError) {
        throw API.Match(inboxForwardingError).<RuntimeException>of(
                Case($(instanceOf(InboxForwardingValidationError.class)),
                        InboxForwardingErrorHandler::createValidationErrorException),
                Case($(instanceOf(InboxForwardingApplicationError.class)),
                        InboxForwardingErrorHandler::createDomainErrorException)
        );
    }

    /**
     * Carries both the reason's error code and the argument-level validation errors to the client.
     */
    private static ValidationErrorsException createValidationErrorException(InboxForwardingValidationError error) {
        return ValidationErrorsException.from(error.getReason().getErrorCode(), error.getArgumentRelatedValidationErrors());
    }

    /**
     * Only the reason's error code is passed on; the application error carries no per-argument
     * details here.
     */
    private static DomainErrorException createDomainErrorException(InboxForwardingApplicationError error) {
        return DomainErrorException.from(error.getReason().getErrorCode());
    }
}

/*
 * Validated, serializable wrapper around a positive long session id, built like the device id
 * type. from validates a raw value, fromSession lets the filter read the id stored in the HTTP
 * session, and fromRequestOrDefault reads the request attribute the filter set. When nothing
 * usable exists, callers get the default, whose id is -1.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.success;
import static java.util.Optional.ofNullable;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationError;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import jakarta.servlet.http.HttpServletRequest;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Value
public class PipSessionId implements Serializable {

    @NonNull Long id;
    public static final String PIP_SESSION_ID_ATTRIBUTE = "dravanix.pip.session.id.attribute";

    /**
     * Null gives DOES_NOT_EXIST and skips the sign check; 0 or -5 gives IS_NOT_POSITIVE; 1 and
     * above succeed. Errors are reported under the ID argument name.
     */
    public static Either<ArgumentRelatedValidationErrors, PipSessionId> from(@Nullable Long pipSessionId) {

        final Set<ValidationError> errors = new HashSet<>();

        if (pipSessionId == null) {
            errors.add(ValidationError.from(ValidationErrorCode.DOES_NOT_EXIST));
        }
        if (pipSessionId != null && pipSessionId <= 0) {
            errors.add(ValidationError.from(ValidationErrorCode.IS_NOT_POSITIVE));
        }

        return errors.isEmpty()
               ? success(new PipSessionId(pipSessionId))
               : fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, errors));
    }

    /**
     * Uses the private constructor, so -1, which from would reject as not positive, can mark an
     * absent id.
     */
    public static PipSessionId fromDefault() {
        return new PipSessionId(-1L);
    }

    /**
     * A null request, a missing attribute or a failed cast all end at the -1 default; exceptions
     * are logged, not rethrown.
     */
    public static PipSessionId fromRequestOrDefault(final HttpServletRequest httpServletRequest) {
        final Optional<PipSessionId> pipSessionIdOptional;
        try {
            pipSessionIdOptional = ofNullable(httpServletRequest)
                    .map(request -> request.getAttribute(PIP_SESSION_ID_ATTRIBUTE))
                    .map(PipSessionId.class::cast);
        } catch (final Exception e) {
            log.warn("Could not retrieve pip session id from request!", e);
            return fromDefault();
        }
        return pipSessionIdOptional
                .orElseGet(PipSessionId::fromDefault);
    }

    /**
     * getSession(false) never creates a session, so a request without one simply yields empty.
     */
    static Optional<PipSessionId> fromSession(final HttpServletRequest httpServletRequest) {
        try {
            return ofNullable(httpServletRequest)
                    .map(request -> request.getSession(false))
                    .map(session -> session.getAttribute(PIP_SESSION_ID_ATTRIBUTE))
                    .map(PipSessionId.class::cast);
        } catch (final Exception e) {
            log.warn("Could not retrieve pip session id from session!", e);
            return Optional.empty();
        }
    }

}

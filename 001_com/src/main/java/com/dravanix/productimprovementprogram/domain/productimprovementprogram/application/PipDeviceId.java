/*
 * Validated, serializable wrapper around an optional device id string, with helpers that read one
 * back from the request or the HTTP session. The filter in this package calls fromSession and
 * stores results under PIP_DEVICE_ID_ATTRIBUTE on both the request and the session. Later code
 * calls fromRequestOrDefault, which falls back to an instance with a null id when nothing usable
 * is found.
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
import lombok.Value;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.lang.Nullable;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Value
public class PipDeviceId implements Serializable {

    /**
     * Inclusive upper bound on id length: a 50-character id passes, and a 51-character id fails
     * with LONGER_THAN_ALLOWED.
     */
    private static final int MAX_LENGTH_INCLUDING_UNCERTAINTY_IT_MIGHT_CHANGE = 50;
    public static final String PIP_DEVICE_ID_ATTRIBUTE = "dravanix.pip.device.id.attribute";

    @Nullable String id;

    /**
     * Collects every failing rule in a set instead of stopping at the first. Null or "" gives only
     * BLANK, because the length check skips null. A run of 60 spaces gives both BLANK and
     * LONGER_THAN_ALLOWED.
     */
    public static Either<ArgumentRelatedValidationErrors, PipDeviceId> from(@Nullable String pipDeviceId) {

        final Set<ValidationError> errors = new HashSet<>();

        if (StringUtils.isBlank(pipDeviceId)) {
            errors.add(ValidationError.from(ValidationErrorCode.BLANK));
        }
        if (pipDeviceId != null && pipDeviceId.length() > MAX_LENGTH_INCLUDING_UNCERTAINTY_IT_MIGHT_CHANGE) {
            errors.add(ValidationError.from(ValidationErrorCode.LONGER_THAN_ALLOWED));
        }

        return errors.isEmpty()
               ? success(new PipDeviceId(pipDeviceId))
               : fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, errors));
    }

    /**
     * Built directly with a null id, bypassing from, whose BLANK rule would reject it.
     */
    public static PipDeviceId fromDefault() {
        return new PipDeviceId(null);
    }

    /**
     * Any failure while reading, such as a ClassCastException when the attribute holds another
     * type, is logged and turned into the default instead of being thrown.
     */
    public static PipDeviceId fromRequestOrDefault(final HttpServletRequest httpServletRequest) {
        final Optional<PipDeviceId> pipDeviceIdOptional;
        try {
            pipDeviceIdOptional = ofNullable(httpServletRequest)
                    .map(request -> request.getAttribute(PIP_DEVICE_ID_ATTRIBUTE))
                    .map(PipDeviceId.class::cast);
        } catch (final Exception e) {
            log.warn("Could not retrieve pip device id from request!", e);
            return fromDefault();
        }
        return pipDeviceIdOptional
                .orElseGet(PipDeviceId::fromDefault);
    }

    /**
     * getSession(false) never creates a session, so a missing session, a missing attribute or a
     * failed cast all yield empty.
     */
    static Optional<PipDeviceId> fromSession(final HttpServletRequest httpServletRequest) {
        try {
            return ofNullable(httpServletRequest)
                    .map(request -> request.getSession(false))
                    .map(session -> session.getAttribute(PIP_DEVICE_ID_ATTRIBUTE))
                    .map(PipDeviceId.class::cast);
        } catch (final Exception e) {
            log.warn("Could not retrieve pip device id from session!", e);
            return Optional.empty();
        }
    }

}

/*
 * Validates a textual IPv4 or IPv6 address and wraps it: from returns the value on success, or on
 * failure a set of validation errors bound to the IP address argument. The constructor is private,
 * so every instance has passed the check.
 */
package com.dravanix.secumails.domain.protocol.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationConstraintName;
import com.dravanix.domain.commons.model.ValidationError;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.HashSet;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.validator.routines.InetAddressValidator;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DownloadProtocolIpAddress {

    private static InetAddressValidator validator = InetAddressValidator.getInstance();

    @NonNull String ipAddress;

    public static Either<ArgumentRelatedValidationErrors, DownloadProtocolIpAddress> from(final String ipAddress) {
        if (validator.isValid(ipAddress)) {
            return Result.success(new DownloadProtocolIpAddress(ipAddress));
        }
        // A failure carries two errors with the same code and constraint name, one referring to
        // the IPv4 specification and one to IPv6, because the input matched neither form.
        final var validationErrors = new HashSet<ValidationError>();
        validationErrors.add(ValidationError.from(
            ValidationErrorCode.INVALID,
            ValidationConstraintName.NOT_RFC_COMPLIANT,
            "https://www.rfc-editor.org/rfc/rfc791"
        ));
        validationErrors.add(ValidationError.from(
            ValidationErrorCode.INVALID,
            ValidationConstraintName.NOT_RFC_COMPLIANT,
            "https://www.rfc-editor.org/rfc/rfc8200"
        ));
        return Result.fail(
            ArgumentRelatedValidationErrors.from(
                DefaultArgumentNameCode.IP_ADDRESS,
                validationErrors
            )
        );
    }
}

/*
 * Failure codes for invalid device and session ids, each with a dotted string key exposed through
 * the generated getErrorCode.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum PipValidationErrorCode implements PipErrorCode {

    PIP_DEVICE_ID_IS_NOT_VALID("pip.device.id.is.not.valid"),
    PIP_SESSION_ID_IS_NOT_VALID("pip.session.id.is.not.valid");

    private final String errorCode;

}

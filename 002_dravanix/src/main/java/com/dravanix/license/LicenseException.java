package com.dravanix.license;

import lombok.Getter;

/**
 * A licence could not be read, is not valid for this installation or has expired. The licence
 * status tells which, for example "LICENSE_INVALID" or "LICENSE_EXPIRED".
 */
@Getter
public class LicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String licenseStatus;

    public LicenseException(String message, String licenseStatus) {
        super(message);
        this.licenseStatus = licenseStatus;
    }

    public LicenseException(String message, String licenseStatus, Throwable cause) {
        super(message, cause);
        this.licenseStatus = licenseStatus;
    }
}

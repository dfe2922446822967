package com.dravanix.dto.rest.wrapper;

/**
 * Installs a license without a login: the serialized license key together with the license
 * update password configured on the server.
 */
public record LicenseAndPasswordRESTWrapper(String licenseKey, String password) {

}

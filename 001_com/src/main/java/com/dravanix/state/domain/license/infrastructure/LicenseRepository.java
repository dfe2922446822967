/*
 * Adapts the handler to the domain Licenses interface by forwarding the exceeded check to it; the
 * package-level constructor lets the configuration in this package create it.
 */
package com.dravanix.state.domain.license.infrastructure;

import com.dravanix.state.domain.license.model.Licenses;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class LicenseRepository implements Licenses {

    private final MaxLicensedSecuRoomsUsersExceededHandler maxLicensedSecuRoomsUsersExceededHandler;

    /**
     * Reads the handler's cached flag, so the answer is only as fresh as the handler's last probe.
     */
    public boolean isMaxLicensedSecuRoomsUsersExceeded() {
        return maxLicensedSecuRoomsUsersExceededHandler.isMaxLicensedSecuRoomsUsersExceeded();
    }

}

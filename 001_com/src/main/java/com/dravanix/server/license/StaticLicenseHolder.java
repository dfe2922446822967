/*
 * Exposes the license held statically in LicenseUtil through ILicenseHolder, returning null until
 * a license has been set.
 */
package com.dravanix.server.license;

import com.dravanix.license.ILicenseHolder;
import com.dravanix.license.License;

public class StaticLicenseHolder implements ILicenseHolder {
    @Override
    public License getLicense() {
        return LicenseUtil.getLicense();
    }
}

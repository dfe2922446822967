/*
 * Holds the current license for the whole process in a static field and offers helpers around it.
 * These load the license public key from the classpath, turn license type codes into names, read
 * the dataroom limit and set a default limit for licenses that lack one. Only the package-private
 * setter changes the field, so code in this package decides what getLicense and
 * StaticLicenseHolder return.
 */
package com.dravanix.server.license;

import com.dravanix.license.License;
import com.dravanix.license.LicenseException;
import com.dravanix.util.RSAUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;

import lombok.experimental.UtilityClass;
import lombok.extern.log4j.Log4j2;

@Log4j2
@UtilityClass
public class LicenseUtil {
    /**
     * Null until setLicense is called; while it is null, getNumberOfMaxLicensedDatarooms throws.
     */
    private static License license;

    public static License getLicense() {
        return license;
    }

    static void setLicense(final License license) {
        LicenseUtil.license = license;
    }

    public static PublicKey getLicensePublicKey() throws LicenseException {
        // The resource is looked up at the classpath root, and try-with-resources closes the
        // stream after the key is read.
        try (final InputStream resourceAsStream = LicenseUtil.class.getClassLoader().getResourceAsStream("licensekey.public")) {
            return RSAUtil.readPublicKey(resourceAsStream);
        } catch (IOException e) {
            // IO failures are wrapped with the code LICENSE_ERROR, so callers handle only
            // LicenseException.
            throw new LicenseException("Could not load license public key!", "LICENSE_ERROR", e);
        }
    }

    public static String getLicenseTypeReadable(int licenseType) {
        String licenseTypeReadable;
        // Example: 1 gives TRIAL, while 5 or -1 give unknown.
        switch (licenseType) {
            case 2:
                licenseTypeReadable = "FULL";
                break;
            case 1:
                licenseTypeReadable = "TRIAL";
                break;
            case 0:
                licenseTypeReadable = "FREE";
                break;
            default:
                licenseTypeReadable = "unknown";
        }
        return licenseTypeReadable;
    }

    public static long getNumberOfMaxLicensedDatarooms() {
        if (license == null) {
            throw new IllegalStateException("No license is defined. Can not check for allowed number of datarooms in license.");
        }
        return license.getMaxDatarooms();
    }

    public static void correctNumberOfDataroomsForOldLicenses(License license) {
        if (license == null) {
            // A null license is only logged here, unlike getNumberOfMaxLicensedDatarooms, which
            // throws.
            log.error("No license is defined. Can not check for allowed number of datarooms in license.");
        } else {
            // Per the log message, -1 marks a license without maxDatarooms. A license with module
            // config.group.datarooms and -1 gets Long.MAX_VALUE, one without the module keeps -1,
            // and the argument is changed in place.
            if (license.getModules() != null && license.getModules().containsKey("config.group.datarooms") && license.getMaxDatarooms() == -1L) {
                license.setMaxDatarooms(Long.MAX_VALUE);
                log.info("Current license doesn't contain the attribute \"maxDatarooms\" but has module MODULE_SHARES activated. Attribute maxDatarooms is set to the default of #{}.", Long.MAX_VALUE);
            }
        }
    }
}

package com.dravanix.license;

/**
 * Gives access to the licence in force.
 */
public interface ILicenseHolder {

    /**
     * The licence in force, null while none has been activated.
     */
    License getLicense();
}

/*
 * Holds an installation's licence limits as nullable counts. Lombok supplies accessors, equality
 * and toString, and only the default constructor exists.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXLicense;

@lombok.Getter
@lombok.Setter
@lombok.EqualsAndHashCode(callSuper = true)
@lombok.ToString
public class LicenseREST extends ObjectREST implements DRAVANIXLicense {

    private String installationId;
    /**
     * Boxed Integer, so null stays distinct from zero, as with the other limits.
     */
    private Integer maxSecuForms;
    private Integer maxDatarooms;
    private Integer maxAccounts;
    private Integer maxLicensedSecuRoomsUsers;

}

/*
 * Holds one license plus the error state from ErrorRESTWrapper; the all-args constructor sets only
 * the license, leaving inherited state as the superclass no-arg constructor sets it.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXLicense;
import com.dravanix.model.rest.wrapper.DRAVANIXLicenseWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class LicenseRESTWrapper extends ErrorRESTWrapper implements DRAVANIXLicenseWrapper {

    @Getter
    @Setter
    private DRAVANIXLicense license;
}

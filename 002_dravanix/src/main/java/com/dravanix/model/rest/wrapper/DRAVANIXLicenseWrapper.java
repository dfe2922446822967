/*
 * Body holding one license object, bound to LicenseRESTWrapper, with the error and meta fields
 * inherited from DRAVANIXErrorWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.LicenseRESTWrapper;
import com.dravanix.model.rest.DRAVANIXLicense;

@JsonSerialize(as = LicenseRESTWrapper.class)
@JsonDeserialize(as = LicenseRESTWrapper.class)
public interface DRAVANIXLicenseWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXLicense getLicense();

}

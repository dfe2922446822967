/*
 * License object identified by a uuid; all its other JSON content comes from LicenseREST, which
 * Jackson uses in both directions.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.LicenseREST;

@JsonSerialize(as = LicenseREST.class)
@JsonDeserialize(as = LicenseREST.class)
public interface DRAVANIXLicense extends DRAVANIXObject {

}

/*
 * Settings the form designer edits: name, trailing path, active flag, security level and three
 * optional footers, all bound to SecuFormREST in both directions.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.SecuFormREST;

/**
 * A SecuForm as the form designer edits it.
 */
@JsonSerialize(as = SecuFormREST.class)
@JsonDeserialize(as = SecuFormREST.class)
public interface DRAVANIXSecuForm extends DRAVANIXObject {

	public String getName();

	public String getTrailingPath();

	public boolean isActive();

	public int getSecurityLevel();

	/**
	 * Each of the three footers is a pair of accessors: an isHas flag and the matching link getter
	 * after it.
	 */
	public boolean isHasImpressumFooter();

	public String getImpressumFooterLink();

	public boolean isHasPrivacyFooter();

	public String getPrivacyFooterLink();

	public boolean isHasSupportFooter();

	public String getSupportFooterLink();

}

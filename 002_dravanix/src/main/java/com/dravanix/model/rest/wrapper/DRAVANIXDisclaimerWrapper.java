/*
 * Body holding one disclaimer; for a download disclaimer it also names the mail and, if known, the
 * recipient, next to error and meta.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.DisclaimerRESTWrapper;
import com.dravanix.model.rest.DRAVANIXDisclaimer;

@JsonSerialize(as = DisclaimerRESTWrapper.class)
@JsonDeserialize(as = DisclaimerRESTWrapper.class)
public interface DRAVANIXDisclaimerWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXDisclaimer getDisclaimer();

}

/*
 * Wraps a disclaimer in an API body alongside the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXDisclaimer;
import com.dravanix.model.rest.wrapper.DRAVANIXDisclaimerWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The all-args constructor sets only the disclaimer, so error stays null and meta starts empty.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class DisclaimerRESTWrapper extends ErrorRESTWrapper implements DRAVANIXDisclaimerWrapper {

	@Getter
	@Setter
	private DRAVANIXDisclaimer disclaimer;
}

/*
 * Wraps one submit ticket process in an API body with the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXSubmitTicketProcess;
import com.dravanix.model.rest.wrapper.DRAVANIXSubmitTicketProcessWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The all-args constructor sets only the process, so error stays null and meta starts empty.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class SubmitTicketProcessRESTWrapper extends ErrorRESTWrapper implements DRAVANIXSubmitTicketProcessWrapper {

	@Getter
	@Setter
	private DRAVANIXSubmitTicketProcess submitTicketProcess;
}

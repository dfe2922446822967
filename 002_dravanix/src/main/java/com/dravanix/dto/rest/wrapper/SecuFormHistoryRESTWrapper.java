/*
 * Wraps history data in an API body that also keeps error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.SecuFormHistoryDataREST;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * One revision of a SecuForm.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class SecuFormHistoryRESTWrapper extends ErrorRESTWrapper {

	/**
	 * Null on a no-arg instance. The all-args constructor fills only this field.
	 */
	@Getter
	@Setter
	private SecuFormHistoryDataREST history;
}

/*
 * A Lombok bean with a single flag that decides both its equality and its string form.
 */
package com.dravanix.dto.rest;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Enables or disables a user.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class UserStateREST {

	/**
	 * False on a no-arg instance.
	 */
	private boolean enabled;

}

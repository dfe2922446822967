/*
 * Wraps a single salt string, with Lombok accessors and both constructors.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSalt;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SaltREST implements DRAVANIXSalt {
	/**
	 * Static, so Lombok leaves it out of accessors and equality.
	 */
	private static final long serialVersionUID = -7458540188191624388L;
	private String salt;
}

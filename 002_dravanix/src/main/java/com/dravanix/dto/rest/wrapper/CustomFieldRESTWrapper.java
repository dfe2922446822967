/*
 * Wraps a single SecuForm custom field for the API, next to the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXSecuFormCustomfield;
import com.dravanix.model.rest.wrapper.DRAVANIXCustomFieldWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality includes the inherited fields, but the string form lists only the custom field.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class CustomFieldRESTWrapper extends ErrorRESTWrapper implements DRAVANIXCustomFieldWrapper {

	@Getter
	@Setter
	private DRAVANIXSecuFormCustomfield customField;
}

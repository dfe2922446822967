/*
 * Carries one text template in an API body with the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.TemplateREST;
import com.dravanix.model.rest.wrapper.DRAVANIXTemplateWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class TemplateRESTWrapper extends ErrorRESTWrapper implements DRAVANIXTemplateWrapper {

	/**
	 * Null until set. Equality compares it together with error and meta.
	 */
	@Getter
	@Setter
	private TemplateREST template;
}

/*
 * Carries one SecuForm translation in an API body with the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXSecuFormTranslation;
import com.dravanix.model.rest.wrapper.DRAVANIXTranslationWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality also weighs the inherited error and meta, but toString shows only the translation.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class SecuFormTranslationRESTWrapper extends ErrorRESTWrapper implements DRAVANIXTranslationWrapper {

	@Getter
	@Setter
	private DRAVANIXSecuFormTranslation translation;
}

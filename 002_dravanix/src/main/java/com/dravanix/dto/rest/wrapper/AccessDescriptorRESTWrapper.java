/*
 * Wraps one access descriptor in an API body that also carries the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXAccessDescriptor;
import com.dravanix.model.rest.wrapper.DRAVANIXAccessDescriptorWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality covers the inherited fields, but the string form shows only the descriptor.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class AccessDescriptorRESTWrapper extends ErrorRESTWrapper implements DRAVANIXAccessDescriptorWrapper {

	@Getter
	@Setter
	private DRAVANIXAccessDescriptor accessDescriptor;
}

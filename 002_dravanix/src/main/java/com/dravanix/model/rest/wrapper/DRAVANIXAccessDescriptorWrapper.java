/*
 * Body holding one access descriptor, that is one user's encrypted access key for one accessible,
 * beside the inherited error and meta fields.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.AccessDescriptorRESTWrapper;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;

@JsonSerialize(as = AccessDescriptorRESTWrapper.class)
@JsonDeserialize(as = AccessDescriptorRESTWrapper.class)
public interface DRAVANIXAccessDescriptorWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXAccessDescriptor getAccessDescriptor();

}

/*
 * Body holding several access descriptors, plus the error and meta every DRAVANIXErrorWrapper
 * carries; bound to AccessDescriptorRESTListWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.AccessDescriptorREST;
import com.dravanix.dto.rest.wrapper.AccessDescriptorRESTListWrapper;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;

import java.util.List;

@JsonSerialize(as = AccessDescriptorRESTListWrapper.class)
@JsonDeserialize(as = AccessDescriptorRESTListWrapper.class)
public interface DRAVANIXAccessDescriptorListWrapper extends DRAVANIXErrorWrapper {

	public List<DRAVANIXAccessDescriptor> getAccessDescriptors();

	/**
	 * Takes a list of the concrete AccessDescriptorREST, the class DRAVANIXAccessDescriptor
	 * deserializes as, while the getter returns the interface type.
	 */
	public void setAccessDescriptors(List<AccessDescriptorREST> accessDescriptors);

}

package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.AccessDescriptorREST;
import com.dravanix.model.rest.DRAVANIXAccessDescriptor;
import com.dravanix.model.rest.wrapper.DRAVANIXAccessDescriptorListWrapper;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString
public class AccessDescriptorRESTListWrapper extends ErrorRESTWrapper implements DRAVANIXAccessDescriptorListWrapper {

	/**
	 * Starts empty, so the getter returns a list even if nothing is ever set.
	 */
	private List<DRAVANIXAccessDescriptor> accessDescriptors = new ArrayList<>();

	/**
	 * Copies the given descriptors into a list of the interface type; later changes to the
	 * caller's list are not seen here.
	 */
	@Override
	public void setAccessDescriptors(final List<AccessDescriptorREST> accessDescriptors) {
		this.accessDescriptors = new ArrayList<>(accessDescriptors);
	}

}

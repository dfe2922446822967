/*
 * Contract for a wrapper holding a single folder membership plus error data. Jackson annotations
 * make it serialize and deserialize as FolderMembershipRESTWrapper, so JSON binding of this
 * interface never needs the caller to name that class.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.FolderMembershipRESTWrapper;
import com.dravanix.model.rest.DRAVANIXFolderMembership;

@JsonSerialize(as = FolderMembershipRESTWrapper.class)
@JsonDeserialize(as = FolderMembershipRESTWrapper.class)
public interface DRAVANIXFolderMembershipWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXFolderMembership getFolderMembership();

}

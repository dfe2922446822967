/*
 * Contract for a wrapper that carries a list of folder memberships alongside error data; its
 * getter returns model objects, while its setter takes REST DTOs.
 */
package com.dravanix.model.rest.wrapper;

import com.dravanix.dto.rest.FolderMembershipREST;
import com.dravanix.model.rest.DRAVANIXFolderMembership;

import java.util.List;

public interface DRAVANIXFolderMembershipListWrapper extends DRAVANIXErrorWrapper {

	public List<DRAVANIXFolderMembership> getFolderMemberships();

	public void setFolderMemberships(List<FolderMembershipREST> list);

}

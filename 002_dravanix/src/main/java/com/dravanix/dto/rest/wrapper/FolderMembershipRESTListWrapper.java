/*
 * Carries a list of folder memberships in a REST response alongside the fields inherited from
 * ErrorRESTWrapper; the field holds the interface type, while the setter accepts the concrete REST
 * type.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.FolderMembershipREST;
import com.dravanix.model.rest.DRAVANIXFolderMembership;
import com.dravanix.model.rest.wrapper.DRAVANIXFolderMembershipListWrapper;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@EqualsAndHashCode(callSuper=true)
public class FolderMembershipRESTListWrapper extends ErrorRESTWrapper implements DRAVANIXFolderMembershipListWrapper {

    /**
     * Starts empty, so a wrapper made with the no-argument constructor returns an empty list
     * rather than null.
     */
    private List<DRAVANIXFolderMembership> folderMemberships = new ArrayList<>();

    // Copies the concrete memberships into a list of the interface type
    @Override
    public void setFolderMemberships(List<FolderMembershipREST> folderMemberships) {
        // The copy is detached from the caller's list, so later changes to that list do not reach
        // this wrapper; a null argument throws NullPointerException.
        this.folderMemberships = new ArrayList<DRAVANIXFolderMembership>(folderMemberships);
    }

}

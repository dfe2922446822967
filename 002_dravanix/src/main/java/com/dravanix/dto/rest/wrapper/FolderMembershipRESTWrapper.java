/*
 * Wraps one folder membership for a REST response on top of the ErrorRESTWrapper fields; Lombok
 * generates the accessors and an equality check that also compares the superclass state.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXFolderMembership;
import com.dravanix.model.rest.wrapper.DRAVANIXFolderMembershipWrapper;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(callSuper=true)
public class FolderMembershipRESTWrapper extends ErrorRESTWrapper implements DRAVANIXFolderMembershipWrapper {
    private DRAVANIXFolderMembership folderMembership;
}

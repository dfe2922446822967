/*
 * Carries one folder member's identifiers and membership state as a mutable bean whose
 * constructors and accessors Lombok generates.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXFolderMembership;

@lombok.AllArgsConstructor
@lombok.NoArgsConstructor
@lombok.Getter
@lombok.Setter
public class FolderMembershipREST implements DRAVANIXFolderMembership {

    private String memberUuid;
    private String memberAddress;
    private String memberUsername;
    /**
     * Primitive int, so it reads 0 until set.
     */
    private int membershipState;
}

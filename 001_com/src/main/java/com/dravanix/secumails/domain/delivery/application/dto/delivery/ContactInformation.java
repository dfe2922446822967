/*
 * Immutable name-and-email pair that can be built from a transfer endpoint.
 */
package com.dravanix.secumails.domain.delivery.application.dto.delivery;

import com.dravanix.model.ITransferEndpoint;

public record ContactInformation (String name, String email) {

    /**
     * Copies the endpoint's getName into name and its getAddress into email, and nothing else.
     */
    public static ContactInformation from(ITransferEndpoint transferEndpoint) {
        return new ContactInformation(transferEndpoint.getName(), transferEndpoint.getAddress());
    }
}

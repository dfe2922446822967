/*
 * Wraps server information for a REST response on top of the inherited ErrorRESTWrapper fields;
 * the field is declared with the interface type, so any implementation can be stored in it.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXServerInformation;
import com.dravanix.model.rest.wrapper.DRAVANIXServerInformationWrapper;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(callSuper=true)
public class ServerInformationRESTWrapper extends ErrorRESTWrapper implements DRAVANIXServerInformationWrapper {

    /**
     * Server information.
     */
    private DRAVANIXServerInformation serverInformation;

}

/*
 * Carries storage information, typed as the concrete StorageInfoREST, in a REST response along
 * with the inherited fields; Lombok supplies the constructors, accessors and superclass-aware
 * equality.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.StorageInfoREST;
import com.dravanix.model.rest.wrapper.DRAVANIXStorageInfoWrapper;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(callSuper=true)
public class StorageInfoRESTWrapper extends ErrorRESTWrapper implements DRAVANIXStorageInfoWrapper {
   
    /**
     * The storage information.
     */
    private StorageInfoREST storage;
    
}

/*
 * Holds one salt, typed as the concrete SaltREST class, in a REST response along with the
 * inherited fields; equality and hashing include those superclass fields because of callSuper.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.SaltREST;
import com.dravanix.model.rest.wrapper.DRAVANIXSaltWrapper;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(callSuper=true)
public class SaltRESTWrapper extends ErrorRESTWrapper implements DRAVANIXSaltWrapper {

    /**
     * The salt.
     */
    private SaltREST salt;

}

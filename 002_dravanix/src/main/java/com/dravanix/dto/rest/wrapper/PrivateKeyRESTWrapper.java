/*
 * Holds one private key with the error state from ErrorRESTWrapper; Lombok generates constructors,
 * accessors and equality, and its toString includes only the privateKey field.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXPrivateKey;
import com.dravanix.model.rest.wrapper.DRAVANIXPrivateKeyWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class PrivateKeyRESTWrapper extends ErrorRESTWrapper implements DRAVANIXPrivateKeyWrapper {

    @Getter
    @Setter
    private DRAVANIXPrivateKey privateKey;
}

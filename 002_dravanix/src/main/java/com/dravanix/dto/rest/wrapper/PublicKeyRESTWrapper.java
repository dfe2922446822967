/*
 * Holds one public key next to the error state from ErrorRESTWrapper; the all-args constructor
 * sets only the key, and equality compares both this field and the superclass part.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXPublicKey;
import com.dravanix.model.rest.wrapper.DRAVANIXPublicKeyWrapper;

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
public class PublicKeyRESTWrapper extends ErrorRESTWrapper implements DRAVANIXPublicKeyWrapper {

    @Getter
    @Setter
    private DRAVANIXPublicKey publicKey;
}

/*
 * Holds one key pair next to the inherited error state; the field is typed by the concrete
 * KeyPairREST, so the Lombok setter and all-args constructor accept only that class.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.KeyPairREST;
import com.dravanix.model.rest.wrapper.DRAVANIXKeyPairWrapper;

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
public class KeyPairRESTWrapper extends ErrorRESTWrapper implements DRAVANIXKeyPairWrapper {

    @Getter
    @Setter
    private KeyPairREST keyPair;
}

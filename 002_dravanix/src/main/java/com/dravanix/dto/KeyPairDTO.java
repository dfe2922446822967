/*
 * Bundles an encrypted private key, a PEM public key and a salt as a serializable value, with
 * Lombok accessors, constructors, toString and field-based equality.
 */
package com.dravanix.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class KeyPairDTO implements Serializable {

    private static final long serialVersionUID = -3879845483489245364L;
    private String encryptedPrivateKey;
    private String publicKeyAsPEM;
    private String secuPassGenerationSalt;

}

/*
 * Carries a PEM public key, an encrypted private key and a salt as strings.
 */
package com.dravanix.webui.form;

import lombok.Data;

@Data
public class SecuPassFormBean {
    private String pemFormattedPublicKey;
    private String encryptedPrivateKey;
    private String salt;
}

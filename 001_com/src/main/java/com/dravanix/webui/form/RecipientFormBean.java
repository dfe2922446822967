/*
 * Bean with an address, two UUID strings and a security level.
 */
package com.dravanix.webui.form;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RecipientFormBean {

    private String address;
    private String deliveryShareUuid;
    private String ownerDeliveryUuid;
    private int securityLevel;

    /**
     * Replaces Lombok's getter with a trimming one, so " a@b " reads as "a@b" and null stays null.
     */
    public String getAddress() {
        return StringUtils.trim(address);
    }
}

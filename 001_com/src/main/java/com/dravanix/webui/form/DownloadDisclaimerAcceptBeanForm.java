/*
 * Carries a delivery UUID string, the disclaimer text shown and the accepted flag, with
 * Lombok-generated accessors.
 */
package com.dravanix.webui.form;

import java.io.Serializable;

import lombok.Data;

@Data
public class DownloadDisclaimerAcceptBeanForm implements Serializable {

    private static final long serialVersionUID = 2927443953299144495L;
    
    private String deliveryUuid;
    private String disclaimerText;
    private boolean disclaimerAccepted;
    
}

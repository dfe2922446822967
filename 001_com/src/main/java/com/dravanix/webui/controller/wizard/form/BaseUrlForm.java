/*
 * Serializable holder for the base URL and the port entered in the wizard, with Lombok-generated
 * accessors.
 */
package com.dravanix.webui.controller.wizard.form;

import java.io.Serializable;

import lombok.Data;

@Data
public class BaseUrlForm implements Serializable {

    private static final long serialVersionUID = 7198778713980636625L;

    private String dravanixBaseUrl;
    private String port;

}

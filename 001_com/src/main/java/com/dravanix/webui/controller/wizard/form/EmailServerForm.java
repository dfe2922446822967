/*
 * Serializable holder for SMTP settings entered in the wizard, with Lombok-generated accessors.
 * The port is kept as text, and SSL and TLS are separate flags.
 */
package com.dravanix.webui.controller.wizard.form;

import java.io.Serializable;

import lombok.Data;

@Data
public class EmailServerForm implements Serializable {

    /**
     * Configuration keys for the SMTP settings, one for each of the six form fields.
     */
    public static final String PROPERTY_SMTP_HOST_KEY = "dravanix.email.smtp.host";
    public static final String PROPERTY_SMTP_PORT_KEY = "dravanix.email.smtp.port";
    public static final String PROPERTY_SMTP_USERNAME_KEY = "dravanix.email.smtp.username";
    public static final String PROPERTY_SMTP_PWD_KEY = "dravanix.email.smtp.password";
    public static final String PROPERTY_SMTP_USE_SSL_KEY = "dravanix.email.smtp.useSSL";
    public static final String PROPERTY_SMTP_USE_TLS_KEY = "dravanix.email.smtp.useTLS";

    private static final long serialVersionUID = -1895835328689018544L;
    private String host;
    private String port;
    private String username;
    private String password;
    private boolean useSsl;
    private boolean useTls;

}

/*
 * Holds an email address and a kaptcha answer as a Lombok data bean.
 */
package com.dravanix.webui.form;

import lombok.Data;

@Data
public class EMailFormBean {

    private String email;
    private String kaptcha;

}

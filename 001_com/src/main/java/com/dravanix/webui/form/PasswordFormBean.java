/*
 * Holds a new password and its retyped entry; this bean does not compare them.
 */
package com.dravanix.webui.form;

import java.io.Serializable;

import lombok.Data;

@Data
public class PasswordFormBean implements Serializable {

    private static final long serialVersionUID = -2142897002937723644L;

    private String newPassword;
    private String newPasswordRetyped;

}

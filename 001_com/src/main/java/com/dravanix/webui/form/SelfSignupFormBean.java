/*
 * Pairs a user DTO with a kaptcha answer for a signup form.
 */
package com.dravanix.webui.form;

import com.dravanix.dto.UserDTO;

import lombok.Data;

@Data public class SelfSignupFormBean {
    private UserDTO user;
    private String kaptcha;

}

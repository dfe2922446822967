/*
 * Lombok data holder for a password regex and an IP range, both kept as strings.
 */
package com.dravanix.webui.controller.wizard.form;

import lombok.Data;

@Data
public class SecurityPoliciesForm {

    private String passwordRegex;
    private String ipRange;

}

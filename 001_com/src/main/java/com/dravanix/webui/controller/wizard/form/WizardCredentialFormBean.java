/*
 * Adds an email address to the password fields of PasswordFormBean. Since the getter is written
 * out, Lombok generates only the setter, so reads always return the trimmed value.
 */
package com.dravanix.webui.controller.wizard.form;

import com.dravanix.webui.form.PasswordFormBean;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * Form pojo for change password fields.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class WizardCredentialFormBean extends PasswordFormBean implements Serializable {

    private static final long serialVersionUID = -6170392390822891821L;

    @Getter
    @Setter
    private String emailAddress;

    /**
     * StringUtils.trim returns null for null, so a missing address stays null rather than becoming
     * empty.
     */
    public String getEmailAddress() {
        return StringUtils.trim(emailAddress);
    }

}

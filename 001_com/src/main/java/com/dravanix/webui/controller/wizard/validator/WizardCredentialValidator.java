/*
 * Validates the password and e-mail entered in the setup wizard: new password, retyped password
 * and e-mail address are required and must not be blank. The password is compared with the fixed
 * user name "admin", the two password fields must match when a password was given, and a non-empty
 * e-mail must pass the e-mail check. The password checks are done by the injected user validation
 * helper, which writes into the same Errors object.
 */
package com.dravanix.webui.controller.wizard.validator;

import com.dravanix.util.ReflectionUtil;
import com.dravanix.util.ValidationUtil;
import com.dravanix.webui.controller.wizard.form.WizardCredentialFormBean;
import com.dravanix.webui.validation.UserValidationHelper;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class WizardCredentialValidator implements Validator {
    private static final String REQUIRED_FIELD = "required.field";

    @Autowired
    private UserValidationHelper userValidationHelper;

    public boolean supports(Class<?> clazz) {
        return ReflectionUtil.getRealClass(clazz).equals(WizardCredentialFormBean.class);
    }

    public void validate(Object target, Errors errors) {
        WizardCredentialFormBean bean = (WizardCredentialFormBean) target;
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "newPassword", REQUIRED_FIELD);
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "newPasswordRetyped", REQUIRED_FIELD);
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "emailAddress", REQUIRED_FIELD);
        
        String newPassword = bean.getNewPassword();
		String newPasswordRetyped = bean.getNewPasswordRetyped();
		// Runs even when the password is empty, because the required-field checks above only
		// record errors and do not stop validation.
		userValidationHelper.validatePasswordDoesNotMatchUsername(newPassword, "admin", errors);
		if (StringUtils.isNotEmpty(newPassword)) {
			userValidationHelper.validatePasswordAndRetypedPasswordMatch(newPassword, newPasswordRetyped, errors);
		}

		String emailAddress = bean.getEmailAddress();
        if (StringUtils.isNotEmpty(emailAddress) && !ValidationUtil.isEmailValid(emailAddress)) {
            errors.rejectValue("emailAddress", "email.invalid");
        }
    }
}

/*
 * Validates the IP range of the security-policies wizard form by handing it to the IP range config
 * type's own validation. A failure becomes an error on the ipRange field whose code and default
 * message are both the exception message, with the exception's arguments passed along for the
 * message text.
 */
package com.dravanix.webui.controller.wizard.validator;

import com.dravanix.config.type.ConfigValidationException;
import com.dravanix.config.type.IpRangeConfigType;
import com.dravanix.util.ReflectionUtil;
import com.dravanix.webui.controller.wizard.form.SecurityPoliciesForm;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class SecurityPoliciesFormValidator implements Validator {

    @Override
    public boolean supports(Class<?> clazz) {
        return ReflectionUtil.getRealClass(clazz).equals(SecurityPoliciesForm.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        SecurityPoliciesForm form = (SecurityPoliciesForm) target;

        IpRangeConfigType configType = new IpRangeConfigType();
        try {
        	configType.validate(form.getIpRange(), null);
        } catch (ConfigValidationException e) {
			errors.rejectValue("ipRange", e.getMessage(), e.getArguments(), e.getMessage());
        }
    }
}

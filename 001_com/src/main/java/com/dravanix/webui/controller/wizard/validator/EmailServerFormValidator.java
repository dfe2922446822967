/*
 * Checks the mail server wizard form: host and port are required, a blank host is rejected as
 * invalid, and the port must parse as an int. It extends the base-URL validator but overrides both
 * methods without calling them, so none of the base-URL checks run here.
 */
package com.dravanix.webui.controller.wizard.validator;

import com.dravanix.util.ReflectionUtil;
import com.dravanix.util.ValidationUtil;
import com.dravanix.webui.controller.wizard.form.EmailServerForm;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;

@Component
public class EmailServerFormValidator extends BaseUrlFormValidator {
    public boolean supports(Class<?> clazz) {
        return ReflectionUtil.getRealClass(clazz).equals(EmailServerForm.class);
    }

    public void validate(Object target, Errors errors) {
        ValidationUtils.rejectIfEmpty(errors, "host", "required.field");
        ValidationUtils.rejectIfEmpty(errors, "port", "required.field");

        EmailServerForm form = (EmailServerForm) target;
        // rejectIfEmpty lets a whitespace-only host through, so this catches that case under the
        // invalid-value code instead.
        if (!errors.hasFieldErrors("host") && StringUtils.isBlank(form.getHost())) {
            errors.rejectValue("host", "config.value.invalid");
        }
        if (!errors.hasFieldErrors("port") && !ValidationUtil.isParsableToInt(form.getPort())) {
            errors.rejectValue("port", "config.value.invalid");
        }
    }
}

/*
 * Checks the base-URL wizard form: the base URL and the port must both be present, the port must
 * parse as an int, and the URL must pass the URL check. Each format check runs only when its field
 * has no error yet, so an empty field gets just the required-field error and not a second one.
 */
package com.dravanix.webui.controller.wizard.validator;

import com.dravanix.util.ReflectionUtil;
import com.dravanix.util.ValidationUtil;
import com.dravanix.webui.controller.wizard.form.BaseUrlForm;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class BaseUrlFormValidator implements Validator {
    /**
     * Form property name of the base URL, used both to record errors and to look them up with
     * hasFieldErrors.
     */
    private static final String FTAPIBASEURL = "dravanixBaseUrl";

    @Override
    public boolean supports(Class<?> clazz) {
        return ReflectionUtil.getRealClass(clazz).equals(BaseUrlForm.class);
    }

    public void validate(Object target, Errors errors) {
        ValidationUtils.rejectIfEmpty(errors, FTAPIBASEURL, "required.field");
        ValidationUtils.rejectIfEmpty(errors, "port", "required.field");

        BaseUrlForm form = (BaseUrlForm) target;
        if (!errors.hasFieldErrors("port") && !ValidationUtil.isParsableToInt(form.getPort())) {
            errors.rejectValue("port", "config.value.invalid");
        }

        if (!errors.hasFieldErrors(FTAPIBASEURL) && !ValidationUtil.isUrlValid(form.getDravanixBaseUrl())) {
            errors.rejectValue(FTAPIBASEURL, "config.validation.error.invalid.base.url");
        }
    }
}

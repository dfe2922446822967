/*
 * Rejects a ticket-submission form when its recipient email is missing, and checks the address
 * format only when no error is recorded yet. Spring calls supports() to pick this validator and
 * then validate() with the bound form and its error collector.
 */
package com.dravanix.webui.validation;

import com.dravanix.util.ReflectionUtil;
import com.dravanix.webui.controller.submit.SubmitTicketInfoHolder;
import com.dravanix.webui.util.WebUiValidationUtil;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class SubmitTicketInfoHolderValidator implements Validator {

    @Override
    public boolean supports(Class<?> clazz) {
        Class<?> targetClass = ReflectionUtil.getRealClass(clazz);

        // Exact class equality, so a subclass of SubmitTicketInfoHolder is not accepted by this
        // validator.
        return SubmitTicketInfoHolder.class.equals(targetClass);
    }

    @Override
    public void validate(Object command, Errors errors) {
        ValidationUtils.rejectIfEmpty(errors, "recipientEmail", "required.email");

        // Only check the email format once the address is present
        if (errors.hasErrors()) {
            return;
        }

        WebUiValidationUtil.rejectIfNotEmail(errors, "recipientEmail", "email.invalid");
    }
}

/*
 * Validates the recipient email of a submit-ticket process wrapper by field path on the Errors
 * object, first as required and then as a valid email address.
 */
package com.dravanix.server.rest.validator.submitbox;

import com.dravanix.model.rest.wrapper.DRAVANIXSubmitTicketProcessWrapper;
import com.dravanix.webui.util.WebUiValidationUtil;

import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class SubmitTicketProcessValidator implements Validator {

    @Override
    public boolean supports(@NonNull Class<?> clazz) {
        return DRAVANIXSubmitTicketProcessWrapper.class.isAssignableFrom(clazz);
    }

    /**
     * The target itself is never read; both checks find the value through the
     * submitTicketProcess.recipientEmail field path bound to errors.
     */
    @Override
    public void validate(@NonNull Object target, @NonNull Errors errors) {
        ValidationUtils.rejectIfEmpty(errors, "submitTicketProcess.recipientEmail", "required.email");
        WebUiValidationUtil.rejectIfNotEmail(errors, "submitTicketProcess.recipientEmail", "email.invalid");
    }

}

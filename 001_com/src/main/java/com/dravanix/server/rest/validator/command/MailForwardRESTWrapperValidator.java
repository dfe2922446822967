/*
 * Unwraps a mail forward command from its wrapper and delegates to the recipient validator under
 * the "command" nested path, so its errors read as command.recipients.
 */
package com.dravanix.server.rest.validator.command;

import com.dravanix.model.rest.DRAVANIXMailForward;
import com.dravanix.model.rest.wrapper.DRAVANIXMailForwardWrapper;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@AllArgsConstructor
public class MailForwardRESTWrapperValidator implements Validator {

    /**
     * Final and set by the generated all-args constructor; the field name differs from its type.
     */
    MailForwardRESTValidator dravanixMailForwardValidator;

    @Override
    public boolean supports(@NonNull Class<?> aClass) {
        return DRAVANIXMailForwardWrapper.class.isAssignableFrom(aClass);
    }

    @Override
    public void validate(@NonNull Object object, @NonNull Errors errors) {

        final DRAVANIXMailForward command = ((DRAVANIXMailForwardWrapper) object).getCommand();

        try {
            // Pushed before the call and popped in finally, so the path stays balanced even when
            // the inner validator throws.
            errors.pushNestedPath("command");
            // ValidationUtils checks that the delegate supports the command's class before
            // validating.
            ValidationUtils.invokeValidator((Validator) this.dravanixMailForwardValidator, command, errors);
        } finally {
            errors.popNestedPath();
        }
    }


}

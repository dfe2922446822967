/*
 * Unwraps a phone number list command from its wrapper and runs the list validator on it under the
 * "command" nested path. An entry error is therefore reported as, for example,
 * command.userPhoneNumberList[0].userUuid.
 */
package com.dravanix.server.rest.validator.command;

import com.dravanix.model.rest.DRAVANIXUpdateUserPhoneNumberList;
import com.dravanix.model.rest.wrapper.DRAVANIXUpdateUserPhoneNumberWrapper;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@AllArgsConstructor
public class DRAVANIXUpdateUserPhoneNumberWrapperValidator implements Validator {

    /**
     * Final, and set through the generated all-args constructor.
     */
    DRAVANIXUpdateUserPhoneNumberListValidator dravanixUpdateUserPhoneNumberListValidator;

    @Override
    public boolean supports(@NotNull Class<?> aClass) {
        return DRAVANIXUpdateUserPhoneNumberWrapper.class.isAssignableFrom(aClass);
    }

    @Override
    public void validate(@NotNull Object object, @NotNull Errors errors) {

        final DRAVANIXUpdateUserPhoneNumberList command = ((DRAVANIXUpdateUserPhoneNumberWrapper) object).getCommand();

        try {
            // The finally block pops this path even if the inner validator throws, keeping the
            // Errors path balanced for later callers.
            errors.pushNestedPath("command");
            // ValidationUtils first checks that the list validator supports the command's class.
            ValidationUtils.invokeValidator((Validator) this.dravanixUpdateUserPhoneNumberListValidator, command, errors);
        } finally {
            errors.popNestedPath();
        }
    }


}

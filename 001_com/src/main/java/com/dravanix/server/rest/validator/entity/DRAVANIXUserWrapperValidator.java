/*
 * Unwraps a user from its wrapper and runs the user validator on it under the "user" nested path,
 * so field errors read as user.password or user.email.
 */
package com.dravanix.server.rest.validator.entity;

import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.model.rest.wrapper.DRAVANIXUserWrapper;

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
public class DRAVANIXUserWrapperValidator implements Validator {

    /**
     * Final, and supplied by the generated all-args constructor.
     */
    DRAVANIXUserValidator dravanixUserValidator;

    @Override
    public boolean supports(@NonNull Class<?> aClass) {
        return DRAVANIXUserWrapper.class.isAssignableFrom(aClass);
    }

    @Override
    public void validate(@NonNull Object object, @NonNull Errors errors) {

        final DRAVANIXUser user = ((DRAVANIXUserWrapper) object).getUser();

        try {
            // The finally pop keeps the path balanced even when the inner validator throws.
            errors.pushNestedPath("user");
            // ValidationUtils checks that the user validator supports the unwrapped user's class
            // before calling it.
            ValidationUtils.invokeValidator((Validator) this.dravanixUserValidator, user, errors);
        } finally {
            errors.popNestedPath();
        }
    }


}

/*
 * Validates a UserDTO during signup processing: username and both password fields must be
 * non-blank, then UserValidationHelper checks that the password differs from the username, that
 * the username is free and that the retyped password matches. Errors are recorded on top-level
 * field names such as "username", not on nested "user." paths. Every check records into the same
 * Errors object and none stops the others.
 */
package com.dravanix.webui.validation.signup;

import com.dravanix.dto.UserDTO;
import com.dravanix.util.ReflectionUtil;
import com.dravanix.webui.validation.UserValidationHelper;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class ProcessSignUpValidator implements Validator {

    @Autowired
    protected UserValidationHelper userValidationHelper;

    @Override
    public boolean supports(Class<?> clazz) {
        // Resolves the class through ReflectionUtil.getRealClass first, then requires it to equal
        // UserDTO exactly.
        return ReflectionUtil.getRealClass(clazz).equals(UserDTO.class);
    }

    @Override
    public void validate(Object target, Errors errors) {

        // These only record errors and do not return early, so the guarded helper checks below
        // still decide for themselves whether to run.
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "username", "required.username");
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "newPassword", "required.password");
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "newPasswordRetyped", "required.password");

        UserDTO dto = (UserDTO) target;

        String username = dto.getUsername();
        String newPassword = dto.getNewPassword();
        String newPasswordRetyped = dto.getNewPasswordRetyped();
        // The username helpers run only for a non-empty username; a blank one has already been
        // rejected as required.
        if (StringUtils.isNotEmpty(username)) {
            userValidationHelper.validatePasswordDoesNotMatchUsername(newPassword, username, errors);
            // Passes null as the third argument, whereas SelfSignUpValidator passes its nested
            // field path here.
            userValidationHelper.validateUsernameNotAlreadyInUseExceptForLoggedInUser(username, errors, null);
        }
        // The retype comparison runs only when the first password is non-empty; an empty
        // newPassword already received "required.password" above.
        if (StringUtils.isNotEmpty(newPassword)) {
            userValidationHelper.validatePasswordAndRetypedPasswordMatch(newPassword, newPasswordRetyped, errors);
        }
    }
}

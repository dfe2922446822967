/*
 * Validates the self-signup form bean in a fixed order: captcha, configured required fields,
 * required username and passwords, fields filled in but not allowed, username and password
 * consistency, then email format, allowed and blocked wildcard lists, uniqueness, and phone. Every
 * check records into the same Errors object and none stops the later ones, so one submission can
 * collect many errors. The configured lists are comma-separated property strings that the getters
 * split and trim again on each call. Error paths start with "user." because the form bean nests a
 * UserDTO.
 */
package com.dravanix.webui.validation.signup;

import com.dravanix.dto.UserDTO;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.util.ReflectionUtil;
import com.dravanix.util.StringUtil;
import com.dravanix.util.ValidationUtil;
import com.dravanix.webui.form.SelfSignupFormBean;
import com.dravanix.webui.util.WebUiValidationUtil;
import com.dravanix.webui.validation.UserValidationHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Setter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Validator for the {@link SelfSignupFormBean}
 */
@Component
public class SelfSignUpValidator implements Validator {

    /**
     * One error code shared by every filled-in field whose name is missing from
     * allowedAdditionalFields.
     */
    private static final String SIGN_UP_NOT_ALLOWED_FIELD_ERROR_CODE = "signUp.notAllowedField";
    private static final String WILDCARD_SEPARATOR = ",";
    private static final String USER_PATH = "user";
    /**
     * Nested paths that Errors resolves through the form bean's user property.
     */
    private static final String EMAIL_FIELD = USER_PATH + ".email";
    private static final String USER_NEW_PASSWORD_FIELD =  USER_PATH + ".newPassword";
    private static final String USER_NEW_PASSWORD_RETYPED_FIELD =  USER_PATH + ".newPasswordRetyped";
    private static final String USERNAME_FIELD = USER_PATH + ".username";
    private static final String KAPTCHA_FIELD = "kaptcha";

    @Autowired
    protected UserValidationHelper userValidationHelper;

    @Setter
    @Value("${dravanix.signUp.email.wildcard.allowed}")
    private String allowedEMailWildcards;

    /**
     * When true, validateUser requires the username to equal the user's address value.
     */
    @Setter
    @Value("${dravanix.signUp.email.username.address.check.enabled}")
    private boolean emailUsernameAddressCheckEnabled;

    /**
     * Names of optional UserDTO fields that may be filled in; validateAllowedFields compares them
     * exactly after trimming.
     */
    @Setter
    @Value("${dravanix.signUp.additional.fields}")
    private String allowedAdditionalFields;

    @Setter
    @Value("${dravanix.signUp.additional.fields.required}")
    private String additionalFieldsRequired;

    /**
     * An email matching one of these patterns is rejected even when it also matches an allowed
     * pattern.
     */
    @Setter
    @Value("${dravanix.signUp.email.wildcard.blocked}")
    private String blockedEMailWildcards;

    private void checkRequiredAdditionalFields(Errors errors) {
        // Each listed name becomes a nested path, so "company" is checked as "user.company" and
        // must be non-blank.
        StringUtil.convertStringToList(additionalFieldsRequired, WILDCARD_SEPARATOR).forEach(s ->
            ValidationUtils.rejectIfEmptyOrWhitespace(errors, USER_PATH + "." +s, "required.field")
        );
    }

    public List<String> getAllowedAdditionalFields() {
        // Trimming lets "firstName, phone" yield [firstName, phone]; without it " phone" would
        // never equal "phone" in the contains checks.
        return Arrays.stream(allowedAdditionalFields.split(WILDCARD_SEPARATOR)).map(String::trim).collect(Collectors.toList());
    }

    public List<String> getAllowedEMailWildcards() {
        return Arrays.stream(allowedEMailWildcards.split(WILDCARD_SEPARATOR)).map(String::trim).collect(Collectors.toList());
    }

    public List<String> getBlockedEMailWildcards() {
        return Arrays.stream(blockedEMailWildcards.split(WILDCARD_SEPARATOR)).map(String::trim).collect(Collectors.toList());
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return ReflectionUtil.getRealClass(clazz).equals(SelfSignupFormBean.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        // first validate the kaptcha
        SelfSignupFormBean formBean = (SelfSignupFormBean) target;
        String kaptchaValue = formBean.getKaptcha();
        // validate captcha
        if (!RequestUtil.validateKaptcha(((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest(), kaptchaValue)) {
            errors.rejectValue(KAPTCHA_FIELD, "kaptcha.invalid");
            // Clears the rejected value so the bean no longer carries it.
            formBean.setKaptcha(null);
        }
        checkRequiredAdditionalFields(errors);
        // first check obligatory fields, then check them
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, USERNAME_FIELD, "required.username");
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, USER_NEW_PASSWORD_FIELD, "required.password");
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, USER_NEW_PASSWORD_RETYPED_FIELD, "required.password");

        // The user is dereferenced below without a null check, so the form bean must hold a
        // UserDTO.
        UserDTO user = formBean.getUser();

        validateAllowedFields(user, errors);

        validateUser(user, errors);

        ValidationUtils.rejectIfEmptyOrWhitespace(errors, EMAIL_FIELD, "required.email");
        String email = user.getEmail();
        if (StringUtils.isNotEmpty(email)) {
            WebUiValidationUtil.rejectIfNotEmail(errors, EMAIL_FIELD, "email.invalid");
            // The domain, blocklist and uniqueness checks run only for an address ValidationUtil
            // accepts; a malformed one gets only "email.invalid".
            if (ValidationUtil.isEmailValid(email)) {
                // it is valid email, add valid domain validation
                boolean validDomain = getAllowedEMailWildcards().stream().anyMatch(w -> FilenameUtils.wildcardMatch(email, w, IOCase.INSENSITIVE));
                if (!validDomain) {
                    errors.rejectValue(EMAIL_FIELD, "email.not.allowed");
                }

                boolean blockedEmail = false;
                // Stops at the first match, so at most one "email.blocked" error is recorded even
                // if several patterns match.
                for (String w : getBlockedEMailWildcards()) {
                    if (FilenameUtils.wildcardMatch(email, w, IOCase.INSENSITIVE)) {
                        blockedEmail = true;
                        break;
                    }
                }
                if (blockedEmail) {
                    errors.rejectValue(EMAIL_FIELD, "email.blocked");
                }

                // check if email address is already in use
                userValidationHelper.validateEmailAddressNotAlreadyInUse(email, errors, EMAIL_FIELD);
            }
        }
        // validate phone
        String phone = user.getPhone();
        if (StringUtils.isNotEmpty(phone)) {
            // A phone that is not in the allowed list was already rejected as not allowed, so it
            // can collect that error and a format error.
            userValidationHelper.validatePhoneNumber(phone, errors, "user.phone");
        }
    }

    private void validateAllowedFields(UserDTO user, Errors errors) {
        List<String> allowedFields = getAllowedAdditionalFields();
        // reject fields that are filled in but not allowed
        if ((!allowedFields.contains("firstName")) && (StringUtils.isNotEmpty(user.getFirstName()))) {
            errors.rejectValue(USER_PATH + ".firstName", SIGN_UP_NOT_ALLOWED_FIELD_ERROR_CODE);
        }
        if ((!allowedFields.contains("lastName")) && (StringUtils.isNotEmpty(user.getLastName()))) {
            errors.rejectValue(USER_PATH + ".lastName", SIGN_UP_NOT_ALLOWED_FIELD_ERROR_CODE);
        }
        if ((!allowedFields.contains("description")) && (StringUtils.isNotEmpty(user.getDescription()))) {
            errors.rejectValue(USER_PATH + ".description", SIGN_UP_NOT_ALLOWED_FIELD_ERROR_CODE);
        }
        if ((!allowedFields.contains("phone")) && (StringUtils.isNotEmpty(user.getPhone()))) {
            errors.rejectValue(USER_PATH + ".phone", SIGN_UP_NOT_ALLOWED_FIELD_ERROR_CODE);
        }
        if ((!allowedFields.contains("company")) && (StringUtils.isNotEmpty(user.getCompany()))) {
            errors.rejectValue(USER_PATH + ".company", SIGN_UP_NOT_ALLOWED_FIELD_ERROR_CODE);
        }
        if ((!allowedFields.contains("position")) && (StringUtils.isNotEmpty(user.getPosition()))) {
            errors.rejectValue(USER_PATH + ".position", SIGN_UP_NOT_ALLOWED_FIELD_ERROR_CODE);
        }
        if ((!allowedFields.contains("signature")) && (StringUtils.isNotEmpty(user.getSignature()))) {
            errors.rejectValue(USER_PATH + ".signature", SIGN_UP_NOT_ALLOWED_FIELD_ERROR_CODE);
        }
    }

    /**
     * Protected so a subclass can change the user checks; it is called after the required-field
     * checks, so blank values are skipped here rather than reported twice.
     */
    protected void validateUser(UserDTO user, Errors errors) {
        // validate user form values
        String username = user.getUsername();
        // Reads the address field, not the email, for the equality check below.
        String userEmail = user.getAddress();
        String newPassword = user.getNewPassword();
        String newPasswordRetyped = user.getNewPasswordRetyped();

        if (StringUtils.isNotEmpty(username)) {
            // the password must not match the username
            userValidationHelper.validatePasswordDoesNotMatchUsername(newPassword, username, errors, USER_NEW_PASSWORD_FIELD);

            // check if username is not already used with other user account in db
            userValidationHelper.validateUsernameNotAlreadyInUseExceptForLoggedInUser(username, errors, USERNAME_FIELD);
        }

        if (StringUtils.isNotEmpty(newPassword)) {
            // check that the retyped password matches
            userValidationHelper.validatePasswordAndRetypedPasswordMatch(newPassword, newPasswordRetyped, errors, USER_NEW_PASSWORD_FIELD, USER_NEW_PASSWORD_RETYPED_FIELD);
        }

        if (emailUsernameAddressCheckEnabled) {
            // validate if address and username are equal
            if (!Objects.equals(username, userEmail)) {
                errors.rejectValue(USER_PATH + ".username", "username.notEqualAddress");
            }
        }
    }
}

/*
 * Applies user rules to a REST user. The password must not match the username or email and must
 * satisfy the password policy. The email must be well formed, and when a config switch is on, a
 * username shaped like an email must equal the email. The phone is checked when given. Most checks
 * run only for fields that are not null, while LDAP and SAML exclusivity and the SAML managed
 * field check run every time through the shared helper. All password errors go on the "password"
 * field, and the wrapper and password change validators both reuse this validator.
 */
package com.dravanix.server.rest.validator.entity;

import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.service.IConfigService;
import com.dravanix.util.ValidationUtil;
import com.dravanix.webui.validation.UserValidationHelper;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.apache.commons.lang3.StringUtils;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Spring Validator for {@link DRAVANIXUser}. Reuses
 * {@link UserValidationHelper} for all sub-validations
 *
 */
@Component
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@AllArgsConstructor
public class DRAVANIXUserValidator implements Validator {

    IConfigService configService;
    UserValidationHelper userValidationHelper;

    @Override
    public boolean supports(@NonNull Class<?> aClass) {
        return DRAVANIXUser.class.isAssignableFrom(aClass);
    }

    @Override
    public void validate(@NonNull Object object, @NonNull Errors errors) {

        DRAVANIXUser userREST = (DRAVANIXUser) object;

        // Null means absent, so empty strings still count as present here, unlike the phone check
        // below, which skips empty values.
        final boolean hasUsername = userREST.getUsername() != null;
        final boolean hasPassword = userREST.getPassword() != null;
        final boolean hasEmail = userREST.getEmail() != null;
        final String field = "password";

        if (hasUsername && hasPassword)
            this.userValidationHelper.validatePasswordDoesNotMatchUsername(userREST.getPassword(), userREST.getUsername(), errors, field);

        if (hasEmail && hasPassword)
            this.userValidationHelper.validatePasswordDoesNotMatchEmailAddress(userREST.getPassword(), userREST.getEmail(), errors, field);

        if (hasEmail && !ValidationUtil.isEmailValid(userREST.getEmail()))
            errors.rejectValue("email", "email.invalid");

        // The flag is read from configuration on every call, and only when both username and email
        // are present.
        if (hasUsername && hasEmail && this.configService.findValueBoolean("dravanix.signUp.email.username.address.check.enabled")) {
            if (!userREST.getEmail().equalsIgnoreCase(userREST.getUsername()) && ValidationUtil.isEmailValid(userREST.getUsername()))
                errors.rejectValue("username", "username.contains.email");
        }

        if (hasPassword)
            this.userValidationHelper.validatePasswordMatchPasswordPolicy(userREST.getPassword(), errors, field);

        // Unlike the flags above, an empty value as well as null skips the phone check.
        if (StringUtils.isNotEmpty(userREST.getPhone()))
            this.userValidationHelper.validatePhoneNumber(userREST.getPhone(), errors, "phone");

        this.userValidationHelper.validateNotLdapAndSamlBothActive(userREST.isLdapUser(), userREST.isSamlUser(), errors);

        // Receives the uuid and the SAML flag along with every field the helper may compare,
        // whether null or not.
        this.userValidationHelper.validateSamlManagedFieldsNotChanged(
                userREST.getUuid(),
                userREST.isSamlUser(),
                userREST.getEmail(),
                userREST.getUsername(),
                userREST.getFirstName(),
                userREST.getLastName(),
                userREST.getCompany(),
                userREST.getPhone(),
                userREST.getPosition(),
                errors
        );
    }
}

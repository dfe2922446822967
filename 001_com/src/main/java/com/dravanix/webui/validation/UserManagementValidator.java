/*
 * Validates the user create/edit form, a UserDTO, by combining Spring's required-field checks with
 * UserValidationHelper, the account and config services and the submit-box helper. An empty uuid
 * marks a new user: a password is required and email and username must be unused. A non-empty uuid
 * marks an existing user: the password fields are checked only when one of them is filled in, and
 * uniqueness ignores that same user. Later steps check format, password-versus-identity and
 * SAML/LDAP rules. All problems accumulate in the same Errors object.
 */
package com.dravanix.webui.validation;

import com.dravanix.dto.UserDTO;
import com.dravanix.model.IUser;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IConfigService;
import com.dravanix.util.ReflectionUtil;
import com.dravanix.webui.util.WebUiValidationUtil;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
@Log4j2
public class UserManagementValidator implements Validator {

    /**
     * Shared error code for every missing password field.
     */
    static final String REQUIRED_PASSWORD_PROPERTY = "required.password";
    @Autowired
    private IAccountService accountService;
    @Autowired
    private UserValidationHelper userValidationHelper;
    @Autowired
    private IConfigService configService;
    @Autowired
    private SubmitBoxValidationHelper submitBoxValidationHelper;

    @Override
    public boolean supports(@NonNull Class<?> clazz) {
        return ReflectionUtil.getRealClass(clazz).equals(UserDTO.class);
    }

    @Override
    public void validate(@NonNull Object target, @NonNull Errors errors) {
        UserDTO userDTO = (UserDTO) target;
        String uuid = userDTO.getUuid();

        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "email", "required.email");

        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "username", "required.username");

        // New users must supply both password fields. The change-password branch below needs a
        // non-empty uuid, so the two never add duplicate errors.
        if (StringUtils.isEmpty(uuid)) {
            ValidationUtils.rejectIfEmptyOrWhitespace(errors, "newPassword", REQUIRED_PASSWORD_PROPERTY);
            ValidationUtils.rejectIfEmptyOrWhitespace(errors, "newPasswordRetyped", REQUIRED_PASSWORD_PROPERTY);
        }

        String currentPassword = userDTO.getCurrentPassword();
        String newPassword = userDTO.getNewPassword();
        String newPasswordRetyped = userDTO.getNewPasswordRetyped();

        //  we need to take care of the changing password part separately!
        boolean changingPasswordOfExistingUser = !StringUtils.isEmpty(uuid)
                && (StringUtils.isNotEmpty(currentPassword) || StringUtils.isNotEmpty(newPassword)
                        || StringUtils.isNotEmpty(newPasswordRetyped));

        if (changingPasswordOfExistingUser) {
            //  user is trying to change password of existing user
            //  make new password is not blank
            ValidationUtils.rejectIfEmptyOrWhitespace(errors, "newPassword", REQUIRED_PASSWORD_PROPERTY);

            //  make sure we have retyped new password
            ValidationUtils.rejectIfEmptyOrWhitespace(errors, "newPasswordRetyped", REQUIRED_PASSWORD_PROPERTY);

            //  make sure current password matches in database
            IUser loggedInUser = accountService.findLoggedInUser();

            // The entered current password is compared with the logged-in user's password, not the
            // edited user's. The helper skips this check when the logged-in user is SAML and the
            // edited user is not.
            userValidationHelper.validateEnteredCurrentPasswordMatchesUsersCurrentPassword(currentPassword, userDTO, loggedInUser, errors);
        }

        String phone = userDTO.getPhone();

        // Phone is optional. When present, the helper parses it with default region DE.
        if (StringUtils.isNotEmpty(phone)) {
            userValidationHelper.validatePhoneNumber(phone, errors, "phone");
        }
        String username = userDTO.getUsername();
        String email = userDTO.getEmail();

        // New users must not reuse any existing email or username. For existing users, a match
        // that belongs to this same uuid is allowed.
        if (StringUtils.isEmpty(uuid)) {
            userValidationHelper.validateEmailAddressNotAlreadyInUse(email, errors);
            userValidationHelper.validateUsernameNotAlreadyInUse(username, errors);
        } else {
            //  make sure we only reject value for email if user changed it to one that is already taken
            userValidationHelper.validateEmailAddressNotAlreadyInUseExceptForUser(email, uuid, errors);

            userValidationHelper.validateUsernameNotAlreadyInUseExceptForUser(username, uuid, errors);
        }

        // Runs for new and existing users alike. The helper compares with newPassword.equals, so a
        // null retyped value counts as a mismatch.
        if (StringUtils.isNotEmpty(newPassword)) {
            userValidationHelper.validatePasswordAndRetypedPasswordMatch(newPassword, newPasswordRetyped, errors);

            // These guards are needed because the helper calls email.equals(newPassword) and
            // username.equals(newPassword), which would fail on a null email or username.
            if (StringUtils.isNotEmpty(email)) {
                userValidationHelper.validatePasswordDoesNotMatchEmailAddress(newPassword, email, errors, "newPassword");
            }

            if (StringUtils.isNotEmpty(username)) {
                userValidationHelper.validatePasswordDoesNotMatchUsername(newPassword, username, errors);
            }
        }

        if (StringUtils.isNotEmpty(email)) {
            // An empty email already has a required error from above, so the format check runs
            // only on a non-empty value.
            WebUiValidationUtil.rejectIfNotEmail(errors, "email", "email.invalid");
        }

        if (configService.findValueBoolean("dravanix.signUp.email.username.address.check.enabled")) {
            if (!StringUtils.equalsIgnoreCase(email, username)) {
                WebUiValidationUtil.rejectIfEmail(errors, "username", "username.contains.email");
            }
        }

        //  Custom validation depending on user types
        userValidationHelper.validateNotLdapAndSamlBothActive(userDTO.isLdapUser(), userDTO.isSamlUser(), errors);
        // The helper returns early for a null uuid. For an existing SAML user, it rejects each of
        // the seven listed fields that differs from the stored value.
        userValidationHelper.validateSamlManagedFieldsNotChanged(uuid, userDTO.isSamlUser(), userDTO.getEmail(), userDTO.getUsername(), userDTO.getFirstName(), userDTO.getLastName(), userDTO.getCompany(), userDTO.getPhone(), userDTO.getPosition(), errors);

        // The field names passed here are where the submit-box helper binds its errors on this
        // form.
        submitBoxValidationHelper.validateSubmitBoxSettings(target, errors, "defaultSubmitBox.name", "defaultSubmitBox.enabled");
    }
}

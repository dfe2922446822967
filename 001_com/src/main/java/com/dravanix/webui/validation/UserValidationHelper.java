package com.dravanix.webui.validation;

import com.dravanix.model.IUser;
import com.dravanix.service.IAccountService;
import com.dravanix.service.ISecurityService;
import com.dravanix.service.user.IUserService;
import com.dravanix.util.SecurityUtil;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.validation.Errors;

/**
 * Not a Spring component itself: accountService and securityService come through plain setters,
 * and only userService is autowired. Errors go to the given field, or to fixed default names in
 * the shorter overloads.
 */
public class UserValidationHelper {

    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    public static final String USERNAME_FIELD = "username";

    private static final String FIELDNAME_PWD_FIELD = "newPassword";

    private ISecurityService securityService;
    private IAccountService accountService;
    private IUserService userService;

    /**
     * Checks whether the given user is considered to be anonymous.
     *
     * @param user the user to be verified if it is anonymous or not
     * @return <code>true</code> if the user is considered to be anonymous, <code>false</code> otherwise.
     * @see com.dravanix.util.SecurityUtil
     */
    protected boolean isAnonymousUser(IUser user) {
        return SecurityUtil.isAnonymousUser(user);
    }

    public void setAccountService(IAccountService accountService) {
        this.accountService = accountService;
    }

    public void setSecurityService(ISecurityService securityService) {
        this.securityService = securityService;
    }

    /**
     * @param userService to interact with.
     */
    @Autowired
    public void setUserService(@Qualifier("userService") IUserService userService) {
        this.userService = userService;
    }

    /**
     * Method to ensure that given email address is not already used. If this is the case, an error is added to the
     * given {@link Errors} representing the field value <code>email</code>.
     * <p>
     * This method is just a convenience method for:
     *
     * @param emailAddress to be checked if it is already in use.
     * @param errors to bind the error to.
     * @see UserValidationHelper#validateEmailAddressNotAlreadyInUse(String, Errors, String)
     */
    public void validateEmailAddressNotAlreadyInUse(String emailAddress, Errors errors) {
        validateEmailAddressNotAlreadyInUse(emailAddress, errors, "email");
    }

    /**
     * Method to ensure that given email address is not already used. If this is the case, an error is added to the
     * given {@link Errors} representing the given field.
     *
     * @param emailAddress to be checked if it is already in use.
     * @param errors to bind the error to.
     * @param field the field the error is bound to
     */
    public void validateEmailAddressNotAlreadyInUse(String emailAddress, Errors errors, String field) {
        // Rejects any existing use, including the user's own address, so this fits only users not
        // yet stored.
        if (securityService.isEmailAddressAlreadyInUse(emailAddress)) {
            errors.rejectValue(field, "notUnique.email");
        }
    }

    /**
     * Method to ensure that given email address is not already used by another user than the
     * <strong>LOGGED IN USER</strong>. If the logged in user is anonymous, the email address must not be used at all.
     * <p>
     * If this is the case, an error is added to the given {@link Errors} representing the field value <code>email</code>
     * .
     *
     * @param emailAddress to be checked to be changed to and it is already in use.
     * @param errors to bind the error to.
     */
    public void validateEmailAddressNotAlreadyInUseExceptForLoggedInUser(String emailAddress, Errors errors) {
        IUser loggedInUser = accountService.findLoggedInUser();
        if (isAnonymousUser(loggedInUser)) {
            validateEmailAddressNotAlreadyInUse(emailAddress, errors);
        }
        else {
            // An anonymous user has no address of their own to keep, so the strict check applies.
            validateEmailAddressNotAlreadyInUseExceptForUser(emailAddress, loggedInUser.getUuid(), errors);
        }
    }

    /**
     * Method to ensure that given email address is not already used by another user than the
     * <strong>OWNER OF THE GIVEN USER</strong>.
     * <p>
     * If this is the case, an error is added to the given {@link Errors} representing the field value <code>email</code>
     * .
     *
     * @param emailAddress to be checked to be changed to and it is already in use.
     * @param userUUID the UUID of the corresponding user.
     * @param errors to bind the error to.
     */
    public void validateEmailAddressNotAlreadyInUseExceptForUser(String emailAddress, String userUUID, Errors errors) {
        if (securityService.isEmailAddressAlreadyInUse(emailAddress)) {
            IUser userByEmail = userService.findUserByEmail(emailAddress);
            // userByEmail is dereferenced, so the lookup must find a user whenever
            // isEmailAddressAlreadyInUse returned true. A matching uuid means the address already
            // belongs to this user.
            if (!userByEmail.getUuid().equals(userUUID)) {
                // Email has to be unique
                errors.rejectValue("email", "notUnique.email");
            }
        }
    }

    /**
     * Method to validate that the entered current password matches the logged in user's current password.
     * If this is not the case, an error is added to the given {@link Errors}
     * representing the field value <code>currentPassword</code>. The check is skipped if the logged in user is a SAML
     * user and the target user is not.
     *
     * @param enteredCurrentPassword the entered current password of the logged in user
     * @param targetUser the user being validated
     * @param loggedInUser the currently logged in user
     * @param errors to bind the error to.
     */
    protected void validateEnteredCurrentPasswordMatchesUsersCurrentPassword(String enteredCurrentPassword, IUser targetUser, IUser loggedInUser, Errors errors) {
        String loggedInUserUuid = loggedInUser.getUuid();
        boolean targetUserIsSamlUser = targetUser.isSamlUser();

        // A SAML user editing a non-SAML user is not asked for a password at all.
        if (loggedInUser.isSamlUser() && !targetUserIsSamlUser) {
            return;
        }
        if (!usersCurrentPasswordMatchesValue(enteredCurrentPassword, loggedInUserUuid)) {
            // Same uuid means the user is editing themselves; otherwise the caller is acting on
            // another account and gets the admin message.
            String errorMessageKey = loggedInUserUuid.equals(targetUser.getUuid()) ?
                    "password.not.validated" :
                    "password.Admin.not.validated";
            errors.rejectValue("currentPassword", errorMessageKey);
        }
    }

    /**
     * Method to ensure that the given value matches the current password of the user with the given UUID.
     *
     * @param value to be tested to match the current password of the user.
     * @param loggedInUserUuid the UUID of the user whose password is checked.
     * @return <code>true</code> if the given value matches the current password of the user, <code>false</code>
     * otherwise.
     */
    private boolean usersCurrentPasswordMatchesValue(String value, String loggedInUserUuid) {
        return securityService.checkValueMatchesCurrentPasswordOfUser(value, loggedInUserUuid);
    }

    /**
     * Method to ensure that a password and its retyped variant match. If this is not the case, an error is added to
     * the {@link Errors} representing the field value <code>newPassword</code> and <code>newPasswordRetyped</code>.
     *
     * @param newPassword the (new) password to be matched
     * @param newPasswordRetyped the (new) password's retyped variant to be matched.
     * @param errors to bind error to.
     * @see UserValidationHelper#validatePasswordAndRetypedPasswordMatch(String, String, Errors, String, String)
     */
    public void validatePasswordAndRetypedPasswordMatch(String newPassword, String newPasswordRetyped, Errors errors) {
        validatePasswordAndRetypedPasswordMatch(newPassword, newPasswordRetyped, errors, FIELDNAME_PWD_FIELD,
                "newPasswordRetyped");
    }

    /**
     * Method to ensure that a password and its retyped variant match. If this is not the case, an error is added to
     * the {@link Errors} representing the specified fields value(s).
     *
     * @param newPassword the (new) password to be matched
     * @param newPasswordRetyped the (new) password's retyped variant to be matched.
     * @param errors to bind error to.
     * @param fieldPwdField the field for the new password.
     * @param fieldNewPasswordField the field for the new retyped password.
     */
    public void validatePasswordAndRetypedPasswordMatch(String newPassword, String newPasswordRetyped, Errors errors,
            String fieldPwdField, String fieldNewPasswordField) {
        // newPassword must be non-null; a null retyped value counts as a mismatch. Both fields are
        // marked so the form highlights each.
        boolean notIdenticalPasswords = !newPassword.equals(newPasswordRetyped);
        if (notIdenticalPasswords) {
            errors.rejectValue(fieldPwdField, "password.not.equal");
            errors.rejectValue(fieldNewPasswordField, "password.not.equal");
        }
    }

    /**
     * Method to ensure that given new password does not match the user's current password.<br>
     * Therefore: a password <strong>can never</strong> be changed to its current value.
     * <p>
     * If this is the case, an error is added to the {@link Errors} representing the field value <code>newPassword</code>
     * .
     *
     * @param newPassword to be changed to and it must not match the current password.
     * @param loggedInUserUUID the UUID of the corresponding logged in user.
     * @param errors to bind error to.
     */
    public void validatePasswordDoesNotMatchCurrentPassword(String newPassword, String loggedInUserUUID, Errors errors) {
        // Rejects reusing the current password; it compares against the stored password of the
        // given uuid.
        if (usersCurrentPasswordMatchesValue(newPassword, loggedInUserUUID)) {
            errors.rejectValue(FIELDNAME_PWD_FIELD, "password.is.same");
        }
    }

    /**
     * Method to ensure that the password does not match the username. If this is the case, an error is added to the
     * {@link Errors} representing the field value <code>newPassword</code>.
     * <p>
     * This method is just a convenience method for:
     *
     * @param newPassword the new password to be tested.
     * @param username the new username to be tested.
     * @param errors to bind the error to.
     * @see UserValidationHelper#validatePasswordDoesNotMatchUsername(String, String, Errors, String)
     */
    public void validatePasswordDoesNotMatchUsername(String newPassword, String username, Errors errors) {
        validatePasswordDoesNotMatchUsername(newPassword, username, errors, FIELDNAME_PWD_FIELD);
    }

    /**
     * Method to ensure that the password does not match the username. If this is the case, an error is added to the
     * {@link Errors} representing the field value <code>field</code>.
     *
     * @param newPassword the new password to be tested.
     * @param username the new username to be tested.
     * @param errors to bind the error to.
     * @param field the field the error is bound to
     */
    public void validatePasswordDoesNotMatchUsername(String newPassword, String username, Errors errors, String field) {
        // Exact, case-sensitive comparison: "Alice" as password for username "alice" passes.
        // username must be non-null.
        if (username.equals(newPassword)) {
            errors.rejectValue(field, "password.equals.username");
        }
    }

    /**
     * Method to ensure that the password does not match the email address. If this is the case, an error is added to
     * the {@link Errors} representing the given field.
     *
     * @param newPassword the new password to be tested.
     * @param emailAddress the new email address to be tested.
     * @param errors to bind the error to.
     * @param field the field the error is bound to
     */
    public void validatePasswordDoesNotMatchEmailAddress(String newPassword, String emailAddress, Errors errors,
            String field) {
        // Exact, case-sensitive comparison; emailAddress must be non-null.
        if (emailAddress.equals(newPassword)) {
            errors.rejectValue(field, "password.equals.email");
        }
    }

    /**
     * Method to ensure that password matches the password policy. If not, a global error with the given code is
     * added to the {@link Errors}.
     *
     * @param password  the password to be validated.
     * @param errors to bind the error to.
     * @param field the error code of the global error
     */
    public void validatePasswordMatchPasswordPolicy(String password, Errors errors, String field) {
        if (!securityService.isPasswordValid(password)) {
            // reject() adds a global error, so the field parameter serves as the error code, not a
            // field name.
            errors.reject(field);
        }
    }

    /**
     * Method to ensure that given username is not already used. If this is the case, an error is added to the
     * {@link Errors} representing the field value <code>username</code>.
     *
     * @param username to be validated.
     * @param errors to bind the error to.
     */
    public void validateUsernameNotAlreadyInUse(String username, Errors errors) {
        validateUsernameNotAlreadyInUse(username, errors, USERNAME_FIELD);
    }

    /**
     * Method to ensure that given username is not already used. If this is the case, an error is added to the
     * {@link Errors} representing the given field.
     *
     * @param username to be validated.
     * @param errors to bind the error to.
     * @param field the field the error is bound to
     */
    public void validateUsernameNotAlreadyInUse(String username, Errors errors, String field) {
        if (securityService.isUsernameAlreadyInUse(username)) {
            errors.rejectValue(field, "notUnique.username");
        }
    }

    /**
     * Method to ensure that given username is not already used by another user than the
     * <strong>LOGGED IN USER</strong>. If the logged in user is anonymous, the username must not be used at all.
     * <p>
     * If this is the case, an error is added to the given {@link Errors} representing the given field, or
     * <code>username</code> if no field is given.
     *
     * @param username to be validated.
     * @param errors to bind the error to.
     * @param field the field the error is bound to
     */
    public void validateUsernameNotAlreadyInUseExceptForLoggedInUser(String username, Errors errors, String field) {
        IUser loggedInUser = accountService.findLoggedInUser();
        // An empty field falls back to the default "username" field; both branches otherwise apply
        // the same anonymous/owner logic.
        if (StringUtils.isEmpty(field)) {
            if (isAnonymousUser(loggedInUser)) {
                validateUsernameNotAlreadyInUse(username, errors);
            }
            else {
                validateUsernameNotAlreadyInUseExceptForUser(username, loggedInUser.getUuid(), errors);
            }
        }
        else {
            if (isAnonymousUser(loggedInUser)) {
                validateUsernameNotAlreadyInUse(username, errors, field);
            }
            else {
                validateUsernameNotAlreadyInUseExceptForUser(username, loggedInUser.getUuid(), errors, field);
            }
        }
    }

    /**
     * Method to ensure that given username is not already used by another user than the
     * <strong>OWNER OF THE GIVEN USER</strong>.
     * <p>
     * If this is the case, an error is added to the given {@link Errors} representing the field value
     * <code>username</code>.
     * <p>
     * This method is just a convenience method for:
     *
     * @param username to be validated
     * @param userUUID UUID of the corresponding user.
     * @param errors to bind the error to.
     * @see UserValidationHelper#validateUsernameNotAlreadyInUseExceptForUser(String, String, Errors, String)
     */
    public void validateUsernameNotAlreadyInUseExceptForUser(String username, String userUUID, Errors errors) {
        validateUsernameNotAlreadyInUseExceptForUser(username, userUUID, errors, USERNAME_FIELD);
    }

    /**
     * Method to ensure that given username is not already used by another user than the
     * <strong>OWNER OF THE GIVEN USER</strong>.
     * <p>
     * If this is the case, an error is added to the given {@link Errors} representing the given field.
     *
     * @param username to be validated
     * @param userUUID UUID of the corresponding user.
     * @param errors to bind the error to.
     * @param field the field the error is bound to
     */
    public void validateUsernameNotAlreadyInUseExceptForUser(String username, String userUUID, Errors errors,
            String field) {
        if (securityService.isUsernameAlreadyInUse(username)) {
            IUser userByUsername = userService.findUserByUsername(username);
            // Same ownership rule as for email: userByUsername is dereferenced, and a matching
            // uuid means the username already belongs to this user.
            if (!userByUsername.getUuid().equals(userUUID)) {
                // Username has to be unique
                errors.rejectValue(field, "notUnique.username");
            }
        }
    }

    /**
     * Method to validate a phone number. The number is parsed with the default region DE and formatted to E.164;
     * afterwards it is checked to be a valid number.
     * <p>
     * If the number cannot be parsed or is not valid, an error will be added to the {@link Errors} representing the
     * given field.
     *
     * @param phone the phone number to be validated.
     * @param errors to bind the error to.
     * @param field the field to add the error
     */
    public void validatePhoneNumber(String phone, Errors errors, String field) {

        try {
            // The region "DE" applies only to numbers without a leading "+"; numbers with one keep
            // their own country code.
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phone, "DE");
            phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);

            // Check if it is a valid number.
            if (!phoneNumberUtil.isValidNumber(phoneNumber)) {
                errors.rejectValue(field, "phone.invalid");
            }
        }
        catch (NumberParseException e) {
            // Unparseable input and parseable-but-invalid numbers get the same error code.
            errors.rejectValue(field, "phone.invalid");
        }
    }

    /**
     * Method ensures that a user is not both an LDAP user and a SAML user at the same time.
     * <p>
     * If both are set, a global error will be added to the {@link Errors}.
     * @param isLdapUser is ldap user
     * @param isSamlUser is saml user
     * @param errors to bind the error to.
     */
    public void validateNotLdapAndSamlBothActive(boolean isLdapUser, boolean isSamlUser, Errors errors) {
        if (isLdapUser && isSamlUser) {
            errors.reject("userType.validation.ldapAndSamlDisallowed");
        }
    }

    /**
     * Method ensures that no field managed through SAML is changed when editing an existing user with SAML
     * @param userUUID uuid corresponding to the user save request
     * @param isSamlUser is saml user
     * @param email validated email
     * @param username validated username
     * @param firstname validated firstname
     * @param lastname validated lastname
     * @param company validated company
     * @param userPhone validated userPhone
     * @param position validated position
     * @param errors to bind the error to.
     */
    public void validateSamlManagedFieldsNotChanged(String userUUID,
            boolean isSamlUser,
            String email,
            String username,
            String firstname,
            String lastname,
            String company,
            String userPhone,
            String position,
            Errors errors) {
        // if uuid is null, the current user does not yet exist
        if (userUUID == null) {
            // Only null skips the check; an empty uuid still goes on to the lookup.
            return;
        }
        // Stored values come from the user the save request is for; StringUtils.equals counts
        // two nulls as equal.
        IUser user = userService.findUserByUuid(userUUID);

        // Both the submitted flag and the stored flag must be SAML for the fields to be locked.
        if (isSamlUser && user.isSamlUser()) {
            Map<String, Boolean> fieldsNotChanged = Map.of(
                    "email", StringUtils.equals(email, user.getEmail()),
                    USERNAME_FIELD, StringUtils.equals(username, user.getUsername()),
                    "firstName", StringUtils.equals(firstname, user.getFirstName()),
                    "lastName", StringUtils.equals(lastname, user.getLastName()),
                    "company", StringUtils.equals(company, user.getCompany()),
                    "phone", StringUtils.equals(userPhone, user.getPhone()),
                    "position", StringUtils.equals(position, user.getPosition())
            );
            // Every changed field gets its own error. Map.of has no fixed iteration order, so the
            // order of these errors may vary.
            fieldsNotChanged.forEach((key, value) -> {
                if (!value) {
                    errors.rejectValue(key, "userType.validation.samlManagedFieldChanged");
                }
            });
        }
    }
}

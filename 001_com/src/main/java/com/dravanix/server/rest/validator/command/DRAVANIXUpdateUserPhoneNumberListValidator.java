/*
 * Validates a bulk phone number assignment in which each entry pairs a user uuid with a phone
 * number. The list itself must be present. Each entry is then checked in turn under its own
 * indexed nested path: first the uuid's format, then the user it names, then the phone number.
 * User checks load the account through the user manager and ask the security manager whether that
 * user must use two factor authentication while lacking a phone. Error texts are passed as Spring
 * error codes, with no default message.
 */
package com.dravanix.server.rest.validator.command;

import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXUpdateUserPhoneNumberList;
import com.dravanix.model.rest.DRAVANIXUserPhoneNumber;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.util.ValidationUtil;

import java.util.List;

import lombok.NoArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
@NoArgsConstructor
public class DRAVANIXUpdateUserPhoneNumberListValidator implements Validator {

    private ISecurityManager securityManager;
    private IUserManager userManager;

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Autowired
    public void setUserManager(@Qualifier("userManager") IUserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public boolean supports(@NotNull Class<?> aClass) {
        return DRAVANIXUpdateUserPhoneNumberList.class.isAssignableFrom(aClass);
    }

    @Override
    public void validate(@NotNull Object object, @NotNull Errors errors) {

        // Unlike the wrapper validators, the object here is the command itself.
        DRAVANIXUpdateUserPhoneNumberList list = (DRAVANIXUpdateUserPhoneNumberList) object;

        final List<DRAVANIXUserPhoneNumber> userPhoneNumberList = list.getUserPhoneNumberList();

        // A null list gets one error; an empty list passes with no errors.
        if (userPhoneNumberList == null) {
            errors.rejectValue("userPhoneNumberList", "Phone numbers list must be specified");
        } else {

            for (int i = 0; i < userPhoneNumberList.size(); i++) {

                final DRAVANIXUserPhoneNumber userPhoneNumber = userPhoneNumberList.get(i);

                // Errors for entry 2 therefore land on paths such as
                // userPhoneNumberList[2].phoneNumber.
                errors.pushNestedPath("userPhoneNumberList[" + i + "]");

                final String userUuid = userPhoneNumber.getUserUuid();
                final boolean isValid = ValidationUtil.isValidUUID(userUuid);

                // A malformed uuid is reported and the user lookup is skipped.
                if (!isValid) {
                    errors.rejectValue("userUuid", "UserUuid [" + userUuid + "] for Phone Number: " + userPhoneNumber.getPhoneNumber() + " is invalid");
                } else {
                    validateUser(userUuid, errors, "userUuid");
                }

                // The phone number is checked whatever the uuid outcome, so one entry can carry
                // errors on both fields.
                final String phoneNumber = userPhoneNumber.getPhoneNumber();
                if (!ValidationUtil.isValidPhoneNumber(phoneNumber)) {
                    errors.rejectValue("phoneNumber", phoneNumber + " is invalid!");
                }
                errors.popNestedPath();
            }
        }
    }

    /**
     * A missing user gives only the "does not exist" error, while a found user can get both of the
     * other two. For example, a found user who is not obliged to use two factor authentication and
     * is in state 40 gets two errors on the same field.
     */
    private void validateUser(String userUuid, @NotNull Errors errors, String field) {
        final IUser userByUuid = userManager.findUserByUuid(userUuid);
        if (userByUuid == null)
            errors.rejectValue(field, field + " [" + userUuid + "] does not exist!");
        // Passes only when the security manager reports the user as obliged to use two factor
        // authentication yet without a phone.
        if (userByUuid != null && !securityManager.isTfaObligatedUserWithoutPhone(userByUuid))
            errors.rejectValue(field, field + " [" + userUuid + "] is does not require phone number or two factor authentication!");
        // state 40 is the registered state
        if (userByUuid != null && userByUuid.getState() == 40)
            errors.rejectValue(field, field + " [" + userUuid + "] is already Registered!");
    }
}

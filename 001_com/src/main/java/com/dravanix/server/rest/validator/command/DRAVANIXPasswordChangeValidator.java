/*
 * Validates a password change request by loading the stored user named in the command, copying the
 * requested password onto a REST view of that user and running the shared user validator against
 * it. The request arrives inside a wrapper, and only the user's uuid and the new password are read
 * from it. A user that cannot be found, or a SAML account, is handled by the project's asserts
 * before any field validation. Only the validation of the assembled user writes to the Errors
 * object.
 */
package com.dravanix.server.rest.validator.command;

import com.dravanix.dto.rest.UserREST;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXChangePassword;
import com.dravanix.model.rest.wrapper.DRAVANIXChangePasswordWrapper;
import com.dravanix.server.dto.DozerDTOAssembler;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.rest.validator.entity.DRAVANIXUserValidator;
import com.dravanix.util.Assert;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class DRAVANIXPasswordChangeValidator implements Validator {

    /**
     * Set by the autowired setters below; validate reads all three.
     */
    private DRAVANIXUserValidator dravanixUserValidator;
    private DozerDTOAssembler assembler;
    private IUserManager userManager;

    @Autowired
    public void setAssembler(DozerDTOAssembler assembler) {
        this.assembler = assembler;
    }

    @Autowired
    public void setDravanixUserValidator(DRAVANIXUserValidator dravanixUserValidator) {
        this.dravanixUserValidator = dravanixUserValidator;
    }

    @Autowired
    public void setUserManager(@Qualifier("userManager") IUserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public boolean supports(@NonNull Class<?> aClass) {
        // Matches the wrapper type, not the inner command, because validate unwraps the command
        // itself.
        return DRAVANIXChangePasswordWrapper.class.isAssignableFrom(aClass);
    }

    @Override
    public void validate(@NonNull Object object, @NonNull Errors errors) {
        DRAVANIXChangePassword changePassword = ((DRAVANIXChangePasswordWrapper) object).getCommand();
        final String key = changePassword.getUserUuid();

        // Looked up by uuid through the manager bean named "userManager".
        IUser user = userManager.findUserByUuid(key);

        Assert.notNull(user, "Could not find user for uuid [" + key + "]");
        Assert.isFalse(user.isSamlUser(), "Can not process password change request for SAML user  [" + key + "]");

        // Starting from the stored user means DRAVANIXUserValidator compares the password with the
        // account's username and email, not with request data.
        UserREST request = this.assembler.map(user, UserREST.class);

        // Only the password comes from the request; every other field the user validator checks
        // comes from the stored account.
        request.setPassword(changePassword.getPassword());

        // No nested path is pushed, so errors such as "password" land at the root of the Errors
        // object passed in. invokeValidator needs dravanixUserValidator.supports(UserREST) to be
        // true.
        ValidationUtils.invokeValidator(this.dravanixUserValidator, request, errors);
    }
}

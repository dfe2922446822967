/*
 * Spring validator for the free-trial signup user: when the free-trial flag is off it accepts
 * every object without recording errors. Otherwise it requires both names, checks the email format
 * and, for a valid address, whether it is already taken, and asks the security manager whether the
 * password is acceptable. The security manager must be injected before validate runs with the flag
 * on, because the email and password checks call it.
 */
package com.dravanix.webui.validation.freetrial;

import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.rest.service.FreeTrialApiService;
import com.dravanix.util.ValidationUtil;
import com.dravanix.webui.util.WebUiValidationUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

/**
 * Validator for the FreeTrialUser during freetrial signup
 *
 */
@Component
public class FreeTrialUserValidator implements Validator {

    /**
     * Bound from configuration; the public setter below lets callers override it.
     */
    @Value("${dravanix.freetrial.enabled}")
    private boolean freetrialEnabled;

    private ISecurityManager securityManager;

    public void setFreetrialEnabled(boolean freetrialEnabled) {
        this.freetrialEnabled = freetrialEnabled;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        // Exact class equality, so a subclass of FreeTrialUser is not supported.
        return clazz.equals(FreeTrialApiService.FreeTrialUser.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        if (!freetrialEnabled) {
            return;
        }

        FreeTrialApiService.FreeTrialUser user = (FreeTrialApiService.FreeTrialUser) target;

        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "firstName", "required");
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "lastName", "required");
        WebUiValidationUtil.rejectIfNotEmail(errors, "email", "invalid");
        // The in-use lookup runs only when ValidationUtil accepts the address, so a malformed
        // email gets only the "invalid" code and causes no lookup.
        if ((ValidationUtil.isEmailValid(user.getEmail())) && (securityManager.isEmailAddressAlreadyInUse(user.getEmail()))) {
            errors.rejectValue("email", "already_in_use");
        }
        // Runs whatever the earlier results were, so one call can record errors on names, email
        // and password together.
        if (!securityManager.isPasswordValid(user.getPassword())) {
            errors.rejectValue("password", "invalid");
        }
    }

}

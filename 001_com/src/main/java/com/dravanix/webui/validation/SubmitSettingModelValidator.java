/*
 * Validates the submit box settings form. It rejects the whole form with noPermission when
 * changing submit boxes is switched off, then always runs the shared name checks on the model's
 * user. SubmitboxSettingModel pairs that user with ticket info.
 */
package com.dravanix.webui.validation;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.util.ReflectionUtil;
import com.dravanix.webui.controller.submit.SubmitTicketInfoHolder;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class SubmitSettingModelValidator implements Validator {

    @Autowired
    private SubmitBoxValidationHelper submitBoxValidationHelper;
    @Autowired
    private IConfigManager configManager;

    @Override
    public boolean supports(Class<?> aClass) {
        Class<?> realClass = ReflectionUtil.getRealClass(aClass);
        return SubmitboxSettingModel.class.equals(realClass);
    }

    @Override
    public void validate(Object target, Errors errors) {
        // Only an explicit false disables changes, and a missing or null setting counts as
        // enabled.
        boolean enabled = !Boolean.FALSE.equals(configManager.findValueBoolean("dravanix.submitbox.allowchange.enabled"));
        if (!enabled) {
            errors.reject("noPermission");
        }

        // Runs even after noPermission, so name errors can appear alongside it, and the user must
        // be a UserDTO because the helper casts it.
        submitBoxValidationHelper.validateSubmitBoxSettings(((SubmitboxSettingModel) target).getUser(), errors, "user.defaultSubmitBox.name", "user.defaultSubmitBox.enabled");
    }

    @Data
    public static class SubmitboxSettingModel {
        private SubmitTicketInfoHolder ticketInfo;
        private IUser user;
    }

}

/*
 * Shared check for the default submit box name in user settings. The name field must be
 * alphanumeric, and a non-empty name must not already belong to a different submit box. The target
 * must be a UserDTO whose default submit box is non-null.
 */
package com.dravanix.webui.validation;

import com.dravanix.dto.UserDTO;
import com.dravanix.model.ISubmitBox;
import com.dravanix.service.ISubmitService;
import com.dravanix.webui.util.WebUiValidationUtil;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
@Log4j2
public class SubmitBoxValidationHelper {

    private ISubmitService submitService;

    @Autowired
    public void setSubmitService(@Qualifier("submitService") ISubmitService submitService) {
        this.submitService = submitService;
    }

    public void validateSubmitBoxSettings(Object object, Errors errors, String fieldName, String enableField) {
        UserDTO user = (UserDTO) object;

        WebUiValidationUtil.rejectIfNotAlphaNumeric(errors, fieldName, "notAlphaNumeric.submitBoxName", null, null);
        String boxName = user.getDefaultSubmitBox().getName();
        // A null or empty name skips the uniqueness lookup entirely.
        if (StringUtils.isNotEmpty(boxName)) {
            ISubmitBox submitBox = submitService.findSubmitBoxAndCheckRoleByName(boxName);
            // A found box counts as a duplicate for a new user with no UUID yet, or when its UUID
            // differs from the user's current default box, while finding the user's own box is
            // fine.
            if (submitBox != null && (user.getUuid() == null || !user.getDefaultSubmitBox().getUuid().equals(submitBox.getUuid()))) {
                errors.rejectValue(fieldName, "notUnique.submitBoxName");
            }
        }
    }

}

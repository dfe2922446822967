/*
 * Checks configuration properties that hold user group selections. For each key listed in
 * validateProperties, the value must be a String or String array of group UUIDs that each resolve
 * through the user group manager. The value may be empty only when the map's Boolean for that key
 * is true. Keys not in the map are ignored. The class carries no component annotation, and
 * validate reads validateProperties directly, so the setter must supply it first.
 */
package com.dravanix.webui.validation;

import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.webui.controller.ListConfigController;

import java.io.Serializable;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class MultipleGroupSelectionValidator implements Validator {

    private static final String MUST_NOT_BE_EMPTY_ERROR_CODE = "not.allowed.empty";

    private static final String CONFIG_VALUE_INVALID_ERROR_CODE = "config.value.invalid";

    private IUserGroupManager userGroupManager;

    /**
     * Maps a property key to whether an empty selection is allowed for it.
     */
    private Map<String, Boolean> validateProperties;

    @Autowired
    public void setUserGroupManager(@Qualifier("userGroupManager") IUserGroupManager userGroupManager) {
        this.userGroupManager = userGroupManager;
    }

    public void setValidateProperties(Map<String, Boolean> validateProperties) {
        this.validateProperties = validateProperties;
    }

    @Override
    public boolean supports(Class<?> aClass) {
        return aClass == ListConfigController.ConfigForm.class;
    }

    @Override
    public void validate(Object target, Errors errors) {
        Map<String, Serializable> configFormValues = (Map<String, Serializable>) target;
        for(Map.Entry<String, Serializable> propertyValue : configFormValues.entrySet()) {
            String propertyKey = propertyValue.getKey();
            if(!validateProperties.containsKey(propertyKey)) {
                continue;
            }

            String errorKey = "values[" + propertyKey + "]";
            Serializable value = propertyValue.getValue();

            boolean allowEmpty = validateProperties.get(propertyKey);
            // A null value counts as empty and ends the checks for that key.
            if(value == null) {
                if(!allowEmpty) {
                    errors.rejectValue(errorKey, MUST_NOT_BE_EMPTY_ERROR_CODE);
                }
                continue;
            }
            // Starts empty, so a value of another type, for example an Integer, is rejected as
            // invalid and, when empties are not allowed, also as empty.
            String[] selectedGroups = new String[0];
            if(value.getClass().isAssignableFrom(String[].class)) {
                selectedGroups = (String[]) value;
            } else if(value.getClass().isAssignableFrom(String.class)) {
                selectedGroups = new String[] {(String) value};
            } else {
                errors.rejectValue(errorKey, CONFIG_VALUE_INVALID_ERROR_CODE);
            }
            // Only the first entry is tested for blankness, so {""} counts as empty just like a
            // zero-length array.
            if ((selectedGroups.length == 0 || selectedGroups[0].isEmpty()) && !allowEmpty) {
                errors.rejectValue(errorKey, MUST_NOT_BE_EMPTY_ERROR_CODE);
            }
            // A lone empty string needs no lookup, while {"", "a"} still reaches the lookup for
            // both entries.
            if (selectedGroups.length == 1 && selectedGroups[0].isEmpty()) {
                continue;
            }
            // Each unknown UUID adds its own config.value.invalid error, so two unknown groups
            // give two errors on the same field.
            for(String selectedGroup : selectedGroups) {
                if(userGroupManager.findUserGroupByUuid(selectedGroup) == null) {
                    errors.rejectValue(errorKey, CONFIG_VALUE_INVALID_ERROR_CODE);
                }
            }
        }
    }
}

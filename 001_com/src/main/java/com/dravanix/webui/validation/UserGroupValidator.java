/*
 * Validates a user group before it is saved: description and name length, a required name, name
 * uniqueness, and delivery-cleanup expiration settings taken from a property map. validate() works
 * on the UserGroupValidationDTO wrapper, which pairs the group with its configuration properties.
 * Each problem is recorded as a field error rather than thrown, so every check runs and several
 * errors can come back together. Name uniqueness is delegated to UserGroupService, which needs to
 * be injected or set before validate() runs.
 */
package com.dravanix.webui.validation;

import com.dravanix.dto.UserGroupDTO;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.service.UserGroupService;
import com.dravanix.util.ReflectionUtil;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class UserGroupValidator implements Validator {

    static final String USERGROUP_NAME_PROPERTY = "userGroup.name";
    /**
     * Length limits are inclusive: a 255-character description or a 100-character name passes, and
     * 256 or 101 characters is rejected.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 255;
    private static final int MAX_NAME_LENGTH = 100;

    @Autowired
    private UserGroupService userGroupService;

    public void setUserGroupService(UserGroupService userGroupService) {
        this.userGroupService = userGroupService;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return ReflectionUtil.getRealClass(clazz).equals(UserGroupDTO.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        UserGroupValidationDTO userGroupValidationBean = (UserGroupValidationDTO) target;
        IUserGroup userGroup = userGroupValidationBean.getUserGroup();
        String description = userGroup.getDescription();
        String name = userGroup.getName();
        String uuid = userGroup.getUuid();

        // StringUtils.length treats null as 0, so a missing description never fails this check.
        if (StringUtils.length(description) > MAX_DESCRIPTION_LENGTH) {
            errors.rejectValue("userGroup.description", "too.long");
        }
        // The else-if chain ensures the uniqueness lookup runs only for a non-empty name of at
        // most 100 characters, and at most one name error is added.
        if (StringUtils.isEmpty(name)) {
            errors.rejectValue("userGroup.name", "name.empty");
        }
        else if (name.length() > MAX_NAME_LENGTH) {
            errors.rejectValue("userGroup.name", "too.long");
        }
        else {
            boolean isNameUnique;
            // A blank uuid selects the name-only lookup; a group that has a uuid is checked
            // through the overload that also receives that uuid.
            if (StringUtils.isBlank(uuid)) {
                isNameUnique = userGroupService.isNameUnique(name);
            } else {
                isNameUnique = userGroupService.isNameUnique(uuid, name);
            }
            if (!isNameUnique) {
                errors.rejectValue("userGroup.name", "notUnique.userGroup");
            }
        }

        // Runs whatever the outcome of the name checks, so cleanup errors appear next to name
        // errors.
        validateDeliveryCleanup(errors, userGroupValidationBean);
    }

    private void validateDeliveryCleanup(Errors errors, UserGroupValidationDTO userGroupValidationBean) {
        // BooleanUtils.toBoolean returns false for null or unrecognised text, so a missing
        // property disables all cleanup checks.
        boolean deliveryCleanupEnabled = BooleanUtils.toBoolean(
                (String) userGroupValidationBean.getProperties().get("dravanix.delivery.cleanup.enabled")
        );
        if (deliveryCleanupEnabled) {
            //  setting max allowed expiration
            int maxDeliveryExpiration = -1;
            String maxDeliveryExpirationStr = (String) userGroupValidationBean.getProperties().get("dravanix.delivery.cleanup.expiration.max");
            if (StringUtils.isNotEmpty(maxDeliveryExpirationStr)) {
                // A non-numeric value adds a field error and leaves the max unset.
                try {
                    maxDeliveryExpiration = Integer.parseInt(maxDeliveryExpirationStr);
                } catch (NumberFormatException e) {
                    errors.rejectValue("properties[dravanix.delivery.cleanup.expiration.max]", "config.value.invalid");
                }
            }

            //  min allowed expiration
            int minDeliveryExpiration = 0;
            String minDeliveryExpirationStr = (String) userGroupValidationBean.getProperties().get("dravanix.delivery.cleanup.expiration.min");
            if (StringUtils.isNotEmpty(minDeliveryExpirationStr)) {
                try {
                    minDeliveryExpiration = Integer.parseInt(minDeliveryExpirationStr);
                } catch (NumberFormatException e) {
                    errors.rejectValue("properties[dravanix.delivery.cleanup.expiration.min]", "config.value.invalid");
                }
            }

            //  check if min expiration is bigger than max allowed expiration
            if (maxDeliveryExpiration != (-1) && maxDeliveryExpiration < minDeliveryExpiration) {
                errors.rejectValue("properties[dravanix.delivery.cleanup.expiration.min]", "userGroup.smallerThan");
            }
        }
    }

    @Data
    @AllArgsConstructor
    public static class UserGroupValidationDTO {
        /**
         * Keyed by configuration property names such as dravanix.delivery.cleanup.enabled; the
         * values read here are cast to String.
         */
        private Map<String, Serializable> properties;
        private IUserGroup userGroup;
    }
}

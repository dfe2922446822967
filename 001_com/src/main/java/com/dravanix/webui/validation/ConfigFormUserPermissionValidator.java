/*
 * Checks, before a configuration form is saved, that the current user may write every submitted
 * property of one configuration group. The group name comes in as the first validation hint. The
 * two-argument validate has no hints, so it always records a missing-group error. With a hint, the
 * checks run in a fixed order: the group exists, a user with roles is logged in, that user holds
 * ROLE_USER_ADMIN or ROLE_ROOT, and then each property is checked. The method returns early at
 * each stage once errors holds anything, and every problem goes into errors, which must be a
 * BindingResult.
 */
package com.dravanix.webui.validation;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.config.model.IPropertyGroupDefinition;
import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.webui.controller.ListConfigController;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Errors;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.validation.SmartValidator;

@Component
@Log4j2
public class ConfigFormUserPermissionValidator implements SmartValidator {

    /**
     * Object name used on every ObjectError and FieldError this class adds, so all of them bind to
     * the form named configForm.
     */
    public static final String CONFIG_FORM = "configForm";
    private final ISecurityManager securityManager;
    private final IConfigManager configManager;

    public ConfigFormUserPermissionValidator(ISecurityManager securityManager, IConfigManager configManager) {
        this.securityManager = securityManager;
        this.configManager = configManager;
    }

    @Override
    public boolean supports(@NotNull Class<?> clazz) {
        // isAssignableFrom also accepts subclasses of ConfigForm, not just the class itself.
        return ListConfigController.ConfigForm.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(@NotNull Object target, @NotNull Errors errors) {
        // Without hints there is no group to check against, so this overload rejects the form
        // unconditionally with the same code as a missing hint.
        String errorMessage = "Configuration group must be specified";
        printValidationError(errorMessage);
        ((BindingResult) errors).addError(new ObjectError(CONFIG_FORM, new String[]{"validation.missing.group"}, null, errorMessage));
    }

    private static void printValidationError(String errorMessage) {
        log.error("Validation error: {}", errorMessage);
    }

    @Override
    public void validate(@NotNull Object target, @NotNull Errors errors, Object... validationHints) {
        // Both a missing hint and a first hint that is not a String, for example an Integer, count
        // as no group.
        if (validationHints.length < 1 || !(validationHints[0] instanceof String)) {
            String errorMessage = "Configuration group not specified";
            printValidationError(errorMessage);
            ((BindingResult) errors).addError(new ObjectError(CONFIG_FORM, new String[]{"validation.missing.group"}, null, errorMessage));
            return;
        }

        // The form object is read as a map from property name to submitted value.
        Map<String, Serializable> configFormValues = (Map<String, Serializable>) target;
        String propertyGroupName = (String) validationHints[0];

        // An unknown group name yields null here, which leads to a validation.invalid.group error
        // that quotes the name.
        IPropertyGroupDefinition configGroup = configManager.getConfigDefinition()
                .getPropertyGroupDefinitionsAsMap()
                .get(propertyGroupName);

        if (configGroup == null) {
            String errorMessage = "Invalid configuration group specified: %s".formatted(propertyGroupName);
            printValidationError(errorMessage);
            ((BindingResult) errors).addError(new ObjectError(CONFIG_FORM, new String[]{"validation.invalid.group"}, null, errorMessage));
            return;
        }

        // Validate user is logged in and has roles
        validateUserAuthentication(errors);
        // Stopping here guarantees that the later stages see a logged-in user whose role set is
        // non-null and non-empty.
        if (errors.hasErrors()) {
            return;
        }

        // Validate admin permissions (USER_ADMIN or ROOT role required)
        validateAdminPermissions(errors);
        if (errors.hasErrors()) {
            return;
        }

        // Validate permissions for each property
        validatePropertyPermissions(configFormValues, configGroup, errors);
    }

    /**
     * Records user.not.authenticated when nobody is logged in, or user.no.roles when the role set
     * is null or empty. Callers read the outcome from errors, since nothing is returned.
     */
    private void validateUserAuthentication(Errors errors) {
        IUser user = securityManager.findLoggedInUser();
        if (user == null) {
            String errorMessage = "No logged in user found";
            log.error("Authentication error: {}", errorMessage);
            ((BindingResult) errors).addError(new ObjectError(CONFIG_FORM, new String[]{"user.not.authenticated"}, null, errorMessage));
            return;
        }

        Set<IRole> roles = user.getRoles();
        if (roles == null || roles.isEmpty()) {
            String errorMessage = "No roles found for logged in user: " + user.getUsername();
            log.error("Authentication error: {}", errorMessage);
            ((BindingResult) errors).addError(new ObjectError(CONFIG_FORM, new String[]{"user.no.roles"}, null, errorMessage));
        }
    }

    /**
     * Looks the user up again instead of receiving it, and relies on validateUserAuthentication
     * having passed, because user and roles are used without null checks.
     */
    private void validateAdminPermissions(Errors errors) {
        IUser user = securityManager.findLoggedInUser();
        Set<IRole> roles = user.getRoles();

        // Check for USER_ADMIN or ROOT role
        boolean hasUserAdminRole = roles.stream()
                .anyMatch(role -> role.getName().equals("ROLE_USER_ADMIN"));
        boolean hasRootRole = roles.stream()
                .anyMatch(role -> role.getName().equals("ROLE_ROOT"));
        if (!hasUserAdminRole && !hasRootRole) {
            String errorMessage = "User %s must have USER_ADMIN or ROOT role".formatted(user.getUsername());
            printPermissionError(errorMessage);
            ((BindingResult) errors).addError(new ObjectError(CONFIG_FORM, new String[]{"user.insufficient.permissions"}, null, errorMessage));
        }
    }

    private static void printPermissionError(String errorMessage) {
        log.error("Permission error: {}", errorMessage);
    }

    private void validatePropertyPermissions(Map<String, Serializable> configFormValues,
                                            IPropertyGroupDefinition configGroup,
                                            Errors errors) {
        // Each submitted key is checked independently, so one form can collect several field
        // errors, one per offending property.
        Map<String, IPropertyDefinition> propertyDefinitions = configGroup.getPropertyDefinitionsAsMap();
        IUser user = securityManager.findLoggedInUser();
        Set<IRole> userRoles = user.getRoles();

        for (Map.Entry<String, Serializable> entry : configFormValues.entrySet()) {
            String propertyName = entry.getKey();
            IPropertyDefinition propertyDefinition = propertyDefinitions.get(propertyName);

            // A key not defined in this group is rejected and skips the remaining checks for that
            // key.
            if (propertyDefinition == null) {
                String errorMessage = "Property definition not found for key: %s".formatted(propertyName);
                printValidationError(errorMessage);
                ((BindingResult) errors).addError(new FieldError(CONFIG_FORM, propertyName, configFormValues.get(propertyName),
                        false, new String[]{"property.not.found"}, null, errorMessage));
                continue;
            }
            // Read-only properties are refused for every user, including ROOT, before any role
            // comparison.
            if (propertyDefinition.isReadOnly()) {
                String errorMessage = "Property is read-only: %s".formatted(propertyName);
                printPermissionError(errorMessage);
                ((BindingResult) errors).addError(new FieldError(CONFIG_FORM, propertyName, configFormValues.get(propertyName),
                        false, new String[]{"property.readonly"}, null, errorMessage));
                continue;
            }
            // Write access needs a role whose name equals the property's writable value exactly.
            // For example, writable ROLE_ROOT passes only for users holding ROLE_ROOT, and
            // ROLE_USER_ADMIN alone does not help.
            boolean hasRole = userRoles.stream()
                    .map(IRole::getName)
                    .anyMatch(roleName -> roleName.equals(propertyDefinition.getWritable()));

            if (!hasRole) {
                String errorMessage = "User %s does not have permission to edit property: %s".formatted(user.getUsername(), propertyName);
                printPermissionError(errorMessage);
                ((BindingResult) errors).addError(new FieldError(CONFIG_FORM, propertyName, configFormValues.get(propertyName),
                        false, new String[]{"property.access.denied"}, null, errorMessage));
            }
        }
    }
}

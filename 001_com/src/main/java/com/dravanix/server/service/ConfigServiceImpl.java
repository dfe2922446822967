/*
 * Serves configuration values to callers, gating each read or write with role and
 * permission-checker rules and delegating the work to IConfigManager. Methods that take a property
 * provider first turn DTOs into server model objects with the inherited dtoAssembler, so the
 * manager works on entities. buildApiInfo combines the version, the build, the API levels and the
 * enabled features into one ApiInfoREST.
 */
package com.dravanix.server.service;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.dto.UserGroupDTO;
import com.dravanix.dto.rest.ApiInfoREST;
import com.dravanix.model.IPropertyProvider;
import com.dravanix.server.model.UserGroup;
import com.dravanix.service.IConfigService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Using the generic {@link IConfigManager} this service provides access to the properties/configuration of DRAVANIX.
 *
 */
@Component("configService")
@AllArgsConstructor
public class ConfigServiceImpl extends BaseService implements IConfigService {

    private IConfigManager configManager;

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public Map<String, List<IPropertyDefinition>> findGroupedPropertyDefinitionsForUserGroups() {
        // Asks the manager for property definitions of the group scope only.
        return configManager.getGroupedPropertyDefinitionsByScope("group");
    }

    @Override
    @PreAuthorize("(hasRole('ROLE_ANONYMOUS') and checkParam('accessPropertyValuePermissionChecker')) or " +
            "hasRole('ROLE_ROOT')")
    public Serializable findValue(String propertyName) {
        return configManager.findValue(propertyName);
    }

    @Override
    @PreAuthorize("(hasRole('ROLE_ANONYMOUS') and checkParam('accessPropertyValuePermissionChecker')) or " +
            "hasRole('ROLE_ROOT')")
    public Boolean findValueBoolean(String propertyName) {
        return configManager.findValueBoolean(propertyName);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public Serializable findValueOnPropertyProvider(String propertyName, IPropertyProvider propertyProvider) {
        // Only a UserGroupDTO is converted to a UserGroup entity. Any other provider, including
        // null, reaches the manager unchanged.
        if (propertyProvider instanceof UserGroupDTO)
            propertyProvider = dtoAssembler.map(propertyProvider, UserGroup.class);
        return configManager.findValueOnPropertyProvider(propertyName, propertyProvider);
    }

    @Override
    @PreAuthorize("(hasRole('ROLE_ANONYMOUS') and checkParam('accessPropertyValuePermissionChecker')) or " +
            "hasRole('ROLE_ROOT')")
    public String findValueString(String propertyName) {
        return configManager.findValueString(propertyName);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public String findValueStringOnPropertyProvider(String propertyName, IPropertyProvider propertyProvider) {
        if (propertyProvider instanceof UserGroupDTO)
            propertyProvider = dtoAssembler.map(propertyProvider, UserGroup.class);
        return configManager.findValueStringOnPropertyProvider(propertyName, propertyProvider);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_ROOT') or checkParam('accessPropertiesForLoggedInUserPermissionChecker')")
    @Transactional
    public boolean saveValues(Map<String, Serializable> values, IPropertyProvider propertyProviderDTO) {
        // Unlike in the lookups, every provider DTO goes through mapFromDTO here. The cast assumes
        // the mapped object is an IPropertyProvider and throws ClassCastException if it is not.
        IPropertyProvider propertyProvider = (IPropertyProvider) dtoAssembler.mapFromDTO(propertyProviderDTO);
        return configManager.saveValues(values, propertyProvider);
    }

    @PreAuthorize("denyAll")
    public void setConfigManager(IConfigManager propertyManager) {
        this.configManager = propertyManager;
    }

    @Override
    public ApiInfoREST buildApiInfo() {
        // The configured value must be a String array. List.of returns an unmodifiable list and
        // throws NullPointerException if the array or any element is null.
        final List<String> apiLevels = List.of((String[]) configManager.findValue("dravanix.api.levels"));
        // A capacity of 3 fits the three features that can be added below.
        final ArrayList<String> features = new ArrayList<>(3);

        // Features are added in a fixed order. For example, with secupass and secure mail enabled
        // and datarooms off, the list is SECUPASS, SECURE_MAIL.
        addFeatureIfEnabled(features, "config.group.secupass.enabled", "SECUPASS");
        addFeatureIfEnabled(features, "config.group.datarooms.enabled", "DATAROOMS");
        addFeatureIfEnabled(features, "config.group.secure.mail.enabled", "SECURE_MAIL");

        return new ApiInfoREST(
                configManager.findValueString("dravanix.version"),
                configManager.findValueString("dravanix.build"),
                apiLevels,
                features
        );
    }

    private void addFeatureIfEnabled(final List<String> features,
                                     final String configKey,
                                     final String featureName) {
        // BooleanUtils.isTrue treats null the same as false, so an unset key leaves the feature
        // out.
        if (BooleanUtils.isTrue(configManager.findValueBoolean(configKey))) {
            features.add(featureName);
        }
    }
}

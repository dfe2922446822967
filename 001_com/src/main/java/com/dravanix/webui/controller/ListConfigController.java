package com.dravanix.webui.controller;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.model.IPropertyGroupDefinition;
import com.dravanix.webui.util.NotificationBarUtil;
import com.dravanix.webui.util.WebuiTools;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.Serial;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@SuppressWarnings("unused")
@Controller
@RequestMapping("webui/admin/listConfig.html")
public class ListConfigController{

    private static final String SCOPE_GROUPS = "groups";
    private MessageSource messageSource;
    private IConfigManager configManager;

    @GetMapping
    public ModelAndView handleRequestInternal(HttpServletRequest request, HttpSession session, Locale locale) {
        final Collection<IPropertyGroupDefinition> propertyGroupDefinitions = sortPropertyGroupDefinition(filterPropertyGroupDefinitions(configManager.findWritablePropertyDefinitionsForAuthorities()), locale);

        //Check for changed license
        Object licenseErrors = session.getAttribute(LicenseInfoController.PARAM_LICENSE_ERRORS);
        if(licenseErrors != null && licenseErrors.equals(false)) {
            NotificationBarUtil.setMessage(request.getSession(false), 1, 2,
                    "licenseInfo.configuration.changed.notification", false);
            session.removeAttribute(LicenseInfoController.PARAM_LICENSE_ERRORS);
        }

        return new DRAVANIXModelAndView(this, Map.of(SCOPE_GROUPS, propertyGroupDefinitions));
    }

    private Collection<IPropertyGroupDefinition> filterPropertyGroupDefinitions(Collection<IPropertyGroupDefinition> propertyGroupDefinitions) {
        return propertyGroupDefinitions.stream()
                .filter(this::filterPropertyGroupDefinition)
                .collect(Collectors.toList());
    }

    /**
     * Filters the given propertyGroupDefinition.
     * Conditions to pass:
     * <li>The group and at least one Property are not hidden
     * <li>Is not completly a "User groups" scoped group
     * <li>If required: the license matching the group exists
     * <li>Condition for this group needs to be fulfilled.
     * <li>Condition for at least one property needs to be fulfilled.
     * @param propertyGroupDefinition PropertyGroupDefinition
     * @return <code>true</code> when group should be listed
     */
    private boolean filterPropertyGroupDefinition(IPropertyGroupDefinition propertyGroupDefinition) {
        return requiredLicenseExisting(propertyGroupDefinition)
            && groupAndAtLeastOnePropertyNotHidden(propertyGroupDefinition)
            && groupDoesNotOnlyContainUserGroupProperties(propertyGroupDefinition)
            && conditionIsFulfilled(propertyGroupDefinition);

    }

    /** @return <code>true</code> if this group does not need a license or the license matching this group is existing */
    private boolean requiredLicenseExisting(final IPropertyGroupDefinition propertyGroupDefinition) {
        return !propertyGroupDefinition.isRequiresLicense()
                || propertyGroupDefinition.isRequiresLicense() && WebuiTools.isModuleLicensed(propertyGroupDefinition.getName());
    }

    /**
     * Returns <code>true</code> when at least one property of the given group is not hidden and the group itself is not hidden.
     * @param propertyGroupDefinition The group to evaluate
     * @return <code>true</code> when at least one property of the given group is not hidden and the group itself is not hidden.
     */
    private boolean groupAndAtLeastOnePropertyNotHidden(final IPropertyGroupDefinition propertyGroupDefinition) {
        return !propertyGroupDefinition.isHidden() && propertyGroupDefinition.getPropertyDefinitions().stream().anyMatch(pd -> !pd.isHidden());
    }

    /**
     * Returns <code>true</code> when at least one property does not have scope of type "group".
     * @param propertyGroupDefinition The group to evaluate
     * @return <code>true</code> when at least one property does not have scope of type "group".
     */
    private boolean groupDoesNotOnlyContainUserGroupProperties(final IPropertyGroupDefinition propertyGroupDefinition) {
        return !propertyGroupDefinition.getPropertyDefinitions().stream().allMatch(pd -> pd.getScope().equals("group"));
    }

    /**
     * Returns <code>true</code> when none of the conditions the group is conditional on are disabled, none of the conditions
     * the group is conditional on not are enabled and at least one property of this group has none of its conditions disabled.
     * @param propertyGroupDefinition The group to evaluate
     * @return <code>true</code> when the conditions of the group and of at least one of its properties are fulfilled.
     */
    private boolean conditionIsFulfilled(final IPropertyGroupDefinition propertyGroupDefinition) {
        final boolean groupConditionFulfilled = !configManager.isAnyConditionDisabled(propertyGroupDefinition.getConditionalOn()) && !configManager.isAnyConditionEnabled(propertyGroupDefinition.getConditionalOnNot());
        final boolean propertyConditionFulfilled = propertyGroupDefinition.getPropertyDefinitions().stream().anyMatch(d -> !configManager.isAnyConditionDisabled(d.getConditionalOn()));
        return groupConditionFulfilled && propertyConditionFulfilled;
    }

    @SuppressWarnings("unused")
    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    @SuppressWarnings("unused")
    @Autowired
    public void setMessageSource(@Qualifier("messageSource") MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    private Collection<IPropertyGroupDefinition> sortPropertyGroupDefinition(Collection<IPropertyGroupDefinition> propertyGroupDefinitions, Locale locale) {
        return propertyGroupDefinitions.stream().sorted((o1, o2)-> messageSource.getMessage(o1.getName(), null, locale).compareTo(messageSource.getMessage(o2.getName(), null, locale)))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    @NoArgsConstructor
    public static class ConfigForm implements Serializable {

        @Serial
        private static final long serialVersionUID = -5954155003162665124L;

        /** Changed values */
        private Map<String, Serializable> values;
        /** Displayed group definition */
        private IPropertyGroupDefinition groupDef;
        /** Ui groups */
        private Map<String, List<String>> uiGroups;
    }
}

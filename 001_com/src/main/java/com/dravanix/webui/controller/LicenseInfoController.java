/*
 * Serves the license info page. The GET handler turns one-shot license flags left in the session
 * into a notification. The @ModelAttribute methods fill the model with the current license, its
 * visible module keys sorted by localized label, user counts, and a form bean holding each
 * module's enabled state. The PARAM_LICENSE_ERRORS session flag is shared with the license key
 * upload handler, which sets it, and with the config list page, which also consumes a false value.
 * Spring runs the model methods before each handler, so the subclass mapped to the key upload URL
 * gets the same model.
 */
package com.dravanix.webui.controller;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.license.License;
import com.dravanix.service.ILicenseService;
import com.dravanix.service.IModuleConfigService;
import com.dravanix.service.user.IUserService;
import com.dravanix.webui.util.NotificationBarUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.Serial;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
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
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.support.ByteArrayMultipartFileEditor;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("webui/licenseInfo.html")
public class LicenseInfoController{

    /**
     * Session key for a Boolean: true means the uploaded key was missing or rejected, and any
     * other non-null value is shown as a configuration-changed notice.
     */
    public static final String PARAM_LICENSE_ERRORS = "licenseErrors";
    /**
     * Session key for a message key naming the exact rejection reason; it takes precedence over
     * the generic missing-license message.
     */
    public static final String PARAM_LICENSE_ERROR_MESSAGE = "licenseErrorMessage";
    public static final String MODEL_ATTRIBUTE_NAME = "licenseFormBean";

    private MessageSource messageSource;
    @Autowired protected ILicenseService licenseService;
    @Autowired protected IUserService userService;
    @Autowired private IModuleConfigService moduleConfigService;
    @Autowired private IConfigManager configManager;

    @SuppressWarnings("ConstantValue")
    @GetMapping
    public ModelAndView handleRequestInternal(HttpServletRequest request, ModelAndView modelAndView, HttpSession session) {
        // The flag is removed once a message is set, so a flag yields a single notification on the
        // next visit only.
        Object licenseErrors = session.getAttribute(LicenseInfoController.PARAM_LICENSE_ERRORS);
        if(licenseErrors != null) {
            Object licenseErrorMessage = session.getAttribute(LicenseInfoController.PARAM_LICENSE_ERROR_MESSAGE);
            // A stored reason wins: for example a LicenseException status becomes
            // "license.validation.message."+status and is shown instead of the missing-license
            // message.
            if(licenseErrorMessage != null) {
                session.removeAttribute(LicenseInfoController.PARAM_LICENSE_ERROR_MESSAGE);
                NotificationBarUtil.setMessage(session, 0, 3, licenseErrorMessage.toString(), false);
            }else if(licenseErrors.equals(true)) {
                NotificationBarUtil.setMessage(session, 0, 3, "license.validation.missing.message", false);
            } else {
                // Unlike the two error branches, this notice is attached to the request, not the
                // session.
                NotificationBarUtil.setMessage(request, 1, 2, "licenseInfo.configuration.changed.notification", false);
            }
            session.removeAttribute(LicenseInfoController.PARAM_LICENSE_ERRORS);
        }
        return modelAndView;
    }

    @InitBinder
    protected void initBinder(WebDataBinder binder) {
        // Lets byte[] form properties bind directly from multipart file uploads.
        binder.registerCustomEditor(byte[].class, new ByteArrayMultipartFileEditor());
    }

    @ModelAttribute("license")
    public License loadLicense() {
        return licenseService.getLicense();
    }

    @ModelAttribute("licensedModules")
    public Collection<String> loadLicensedModules(Locale locale) {
        // Keys in the blacklist are dropped before sorting. The comparator resolves each key
        // through the message source for the request locale and compares the labels, so key "b"
        // labelled "Alpha" sorts before key "a" labelled "Beta". A key with no message makes
        // getMessage throw NoSuchMessageException. The LinkedHashSet keeps the sorted order for
        // the view.
        final List<String> licensedModulesBlacklist = licensedModulesBlacklist();
        //noinspection unchecked
        return (Collection<String>) licenseService.getLicense().getModules().keySet().stream()
                .filter(s -> !licensedModulesBlacklist.contains(s))
                .sorted((s1, s2) -> messageSource.getMessage(s1, null, locale).compareTo(messageSource.getMessage(s2, null, locale)))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private List<String> licensedModulesBlacklist() {
        final List<String> blackList = new ArrayList<>(1);
        // Boolean.TRUE.equals treats a null setting like false, so the datarooms module is hidden
        // unless the setting is explicitly true.
        if(!Boolean.TRUE.equals(configManager.findValueBoolean("config.group.datarooms.enabled"))) {
            blackList.add("config.group.datarooms");
        }
        return blackList;
    }

    @ModelAttribute(MODEL_ATTRIBUTE_NAME)
    public LicenseFormBean loadLicenseFormBean() {
        var bean = new LicenseFormBean();
        // Prefills the form with each known module's enabled flag so the page can show the current
        // switches.
        bean.setModuleNames(retrieveModuleNames());
        return bean;
    }

    @ModelAttribute("licensedUserCount")
    public int loadLicensedUserCount() {
        return userService.countUsersByLicenseType(2);
    }

    @ModelAttribute("licensedSecuRoomUserCount")
    public int loadLicensedSecuRoomUserCount() {
        return userService.countSecuRoomsLicensedUsers();
    }

    private Map<String, Serializable> retrieveModuleNames() {
        // Keys are every name in Module.ALL_MODULE_NAMES. Each value is the Boolean of that
        // module's enabled property, looked up under the property name moduleConfigService
        // derives, and stored as Serializable for the form bean.
        Map<String, Serializable> licensedModuleProperties = new HashMap<>(com.dravanix.license.Module.ALL_MODULE_NAMES.size());
        com.dravanix.license.Module.ALL_MODULE_NAMES.forEach(licensedModuleName -> {
            String moduleEnabledPropertyName = moduleConfigService.getModuleEnabledPropertyName(licensedModuleName);
            licensedModuleProperties.put(licensedModuleName, configManager.findValueBoolean(moduleEnabledPropertyName).booleanValue());
        });
        return licensedModuleProperties;
    }

    @SuppressWarnings("unused")
    @Autowired
    public void setMessageSource(@Qualifier("messageSource") MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    @Setter
    @Getter
    @EqualsAndHashCode
    @ToString
    @NoArgsConstructor
    public static class LicenseFormBean implements Serializable {

        @Serial
        private static final long serialVersionUID = -423257116302469099L;

        private String licenseKey;
        /**
         * Starts empty so a bean created without loadLicenseFormBean still has a usable map;
         * licenseKey receives the submitted key text.
         */
        private Map<String, Serializable> moduleNames = new HashMap<>();
    }

}

/*
 * Shows and saves the logged-in user's own settings form. Before each request the logged-in user
 * is loaded as the "user" model attribute. The binder then blocks fields that may not be changed,
 * and the GET handler adds password rules, quota details and configuration flags. On a valid POST,
 * a changed email address is not saved directly: an update ticket is sent and the old address is
 * kept. The user is then saved with or without a new password, and the browser is redirected back
 * with saved=true.
 */
package com.dravanix.webui.controller;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dto.UserDTO;
import com.dravanix.model.IUser;
import com.dravanix.server.util.LanguageCodeExtractor;
import com.dravanix.server.util.QuotaUtil;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IDisclaimerService;
import com.dravanix.service.IQuotaService;
import com.dravanix.service.ISecurityService;
import com.dravanix.service.ITemplateService;
import com.dravanix.service.user.IUserService;
import com.dravanix.webui.util.NotificationBarUtil;
import com.dravanix.webui.validation.UserManagementValidator;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "webui/mySettings.html")
public class MySettingsController {

    private static final String MODEL_ATTRIBUTE_NAME = "user";

    private static final String EMAIL_MODIFIABLE = "modifiable";

    private static final String SUBMITBOX_DISABLE_CHANGE = "disableChange";

    /**
     * Extra fields that initBinder refuses to bind when the user being edited is a SAML user.
     */
    private static final List<String> DISABLED_PROP_NAMES_SAMLUSER = List.of("username", "email", "firstName", "lastName", "company", "position", "phone");

    @Autowired
    private ISecurityService securityService;
    @Autowired
    private IAccountService accountService;
    @Autowired
    private IDisclaimerService disclaimerService;
    @Autowired
    private ITemplateService templateService;
    @Autowired
    private UserManagementValidator userManagementValidator;
    @Autowired
    private IQuotaService quotaService;
    @Autowired
    @Qualifier("messageSource")
    private MessageSource messageSource;
    @Autowired
    private IConfigManager configManager;

    private IUserService userService;
    private LanguageCodeExtractor languageCodeExtractor;

    /**
     * Add the password policy hint to the modelAndView.
     *
     * @param templateService the IOC neighbor  {@link ITemplateService}
     * @param request         the current request, used to determine the preferred language
     * @param modelAndView    the current {@link ModelAndView}
     */
    private void addPasswordPolicyHintByPreferredLanguageToModel(ITemplateService templateService, HttpServletRequest request, ModelAndView modelAndView) {
        // The language comes from the request, not the user's stored language, and it picks which
        // hint text is shown.
        String iso6391LanguageCode = languageCodeExtractor.getPreferredIso6391LanguageCode(request);
        String hint = templateService.findPasswordPolicyHintByIso6391LanguageCode(iso6391LanguageCode);
        modelAndView.addObject("passwordPolicyHint", hint);
    }

    @ModelAttribute(MODEL_ATTRIBUTE_NAME)
    protected IUser formBackingObject(ModelAndView modelAndView) {
        IUser loggedInUser = accountService.findLoggedInUser();
        // The disclaimer is chosen by the user's stored language, unlike the password hint, which
        // follows the request.
        modelAndView.addObject("disclaimer", disclaimerService.findLoginDisclaimer(loggedInUser.getLanguage()));
        return loggedInUser;
    }

    @GetMapping
    public ModelAndView handleRequest(@ModelAttribute(MODEL_ATTRIBUTE_NAME) UserDTO user, ModelAndView modelAndView, HttpServletRequest request, Locale locale) {
        modelAndView.addObject("passwordRegex", accountService.getPasswordRegex());
        addPasswordPolicyHintByPreferredLanguageToModel(templateService, request, modelAndView);
        Map<String, Object> itemsMap = new HashMap<>();
        // Quota details are added only when the user has a non-empty uuid; otherwise MODEL_USERID
        // is set to an empty string, so the key is still present.
        if (user.getUuid() != null && !user.getUuid().isEmpty()) {
            QuotaUtil.addQuotaInfoToModel(itemsMap, quotaService, null, messageSource, locale, "MODEL_USERID", user.getUuid());
        } else {
            itemsMap.put("MODEL_USERID", "");
        }

        itemsMap.put(EMAIL_MODIFIABLE, configManager.findValueBoolean("dravanix.email.modifiable"));
        // Negated: when submitbox changes are allowed the flag is false, and when they are not
        // allowed it is true.
        itemsMap.put(SUBMITBOX_DISABLE_CHANGE, !configManager.findValueBoolean("dravanix.submitbox.allowchange.enabled"));

        modelAndView.addObject("items", itemsMap);
        return modelAndView;
    }

    @InitBinder("user")
    public void initBinder(WebDataBinder binder) {
        binder.setValidator(userManagementValidator);

        // The target is the "user" model attribute being bound; it may be null, which the SAML
        // check below allows for.
        UserDTO user = (UserDTO) binder.getTarget();

        // enabled, username and uuid are never bound from the request, so the uuid, and with it
        // the account that is saved, stays that of the loaded user. email joins them unless email
        // changes are configured as allowed.
        Set<String> keys = new HashSet<>(4);
            keys.add("enabled");
            keys.add("username");
            keys.add("uuid");
        if(!configManager.findValueBoolean("dravanix.email.modifiable")) {
            keys.add("email");
        }

        if(user != null && user.isSamlUser()) {
            keys.addAll(DISABLED_PROP_NAMES_SAMLUSER);
        }

        // Request parameters for these names are ignored during binding, so those properties keep
        // the values of the loaded user.
        binder.setDisallowedFields(keys.toArray(new String[0]));
    }

    @PostMapping
    public ModelAndView onSubmit(@Validated @ModelAttribute(MODEL_ATTRIBUTE_NAME) UserDTO userDTO, BindingResult result, ModelAndView modelAndView, HttpServletRequest request) {
        // With errors nothing is saved; a notification is set on the existing session and the form
        // is shown again with the errors.
        if (result.hasErrors()){
            if(!result.getAllErrors().isEmpty()) {
                NotificationBarUtil.setMessage(request.getSession(false), 1, 3, "hint.changes.not.saved", true);
            }
            modelAndView.addObject("errors", result);
            return modelAndView;
        }

        // Compared with the stored address rather than an earlier form value, so a form that kept
        // its address skips the ticket.
        String originalEmailAddress = userService.findUserByUuid(userDTO.getUuid()).getAddress();
        String newEmailAddress = userDTO.getAddress();

        if(!originalEmailAddress.equals(newEmailAddress)){
            securityService.createAndSendEmailUpdateTicket(userDTO, newEmailAddress);
            // Reset after sending the ticket so the save below still writes the old address.
            userDTO.setAddress(originalEmailAddress);
            NotificationBarUtil.setMessage(request.getSession(false), 1, 1, "hint.email.needs.activation", true);
        }

        String newPassword = userDTO.getNewPassword();
        // A null or empty new password means a plain save; otherwise the security service saves
        // the user together with the new password.
        if(!StringUtils.isEmpty(newPassword)){
            securityService.saveUserWithNewPassword(userDTO, newPassword);
        }else {
            userService.saveUser(userDTO);
        }
        // Called after either save path and before the redirect.
        accountService.refreshAuthoritiesForLoggedInUser();
        // Redirects after the POST, passing saved=true and the user's language as query
        // parameters.
        return new ModelAndView("redirect:/webui/mySettings.html?saved=true&lang=" + userDTO.getLanguage());
    }

    @Autowired
    public void setLanguageCodeExtractor(LanguageCodeExtractor languageCodeExtractor) {
        this.languageCodeExtractor = languageCodeExtractor;
    }
    @Autowired
    public void setUserService(@Qualifier("userService") IUserService userService) {
        this.userService = userService;
    }
}

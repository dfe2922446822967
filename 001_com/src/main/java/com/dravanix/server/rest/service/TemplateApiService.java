/*
 * Returns HTML hint texts from the template manager, wrapped as the content of a template object.
 * One endpoint gives the password-policy hint in the logged-in user's language. The other gives
 * the login-page info in a language code supplied by an anonymous caller. Both build the same
 * template-and-wrapper shape and differ only in where the language comes from and which lookup
 * runs.
 */
package com.dravanix.server.rest.service;

import com.dravanix.dto.rest.TemplateREST;
import com.dravanix.dto.rest.wrapper.TemplateRESTWrapper;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.wrapper.DRAVANIXTemplateWrapper;
import com.dravanix.server.manager.template.ITemplateManager;
import com.dravanix.server.rest.ApiService;
import com.dravanix.service.IAccountService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Api methods for templates
 */
@Controller("templateApiService")
@RequestMapping("/api/2/template")
public class TemplateApiService extends ApiService {
    private ITemplateManager templateManager;
    private IAccountService accountService;

    /**
     * Get secupass policy hint
     *
     * @return secupass policy hint
     */
    @ResponseBody
    @GetMapping("/secupasshint")
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    public DRAVANIXTemplateWrapper getSecuPassPolicyHint() {
        // The language comes from the logged-in user's stored record, not from the request, so the
        // hint follows the user's own setting.
        IUser loggedInUser = accountService.findLoggedInUser();
        String secupassPolicyHintHtml = templateManager.findSecupassPolicyHintByIso6391LanguageCode(loggedInUser.getLanguage());
        TemplateREST templateREST = new TemplateREST();
        templateREST.setContent(secupassPolicyHintHtml);
        TemplateRESTWrapper templateRESTWrapper = new TemplateRESTWrapper();
        templateRESTWrapper.setTemplate(templateREST);
        return templateRESTWrapper;
    }

    /**
     * Get login page hint by language
     *
     * @param locale ISO 639-1 language code
     * @return login page hint
     */
    @ResponseBody
    @GetMapping("/loginhint")
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public DRAVANIXTemplateWrapper getLoginPageHint(@RequestParam String locale) {
        // Holds the login-page info looked up for the locale exactly as sent; this method does no
        // checking of the code. The ROLE_ANONYMOUS rule means only callers without a login reach
        // this endpoint.
        String secupassPolicyHintHtml = templateManager.findLoginPageInfoByIso6391LanguageCode(locale);
        TemplateREST templateREST = new TemplateREST();
        templateREST.setContent(secupassPolicyHintHtml);
        TemplateRESTWrapper templateRESTWrapper = new TemplateRESTWrapper();
        templateRESTWrapper.setTemplate(templateREST);
        return templateRESTWrapper;
    }

    @Autowired
    public void setAccountService(@Qualifier("accountService") IAccountService accountService) {
        this.accountService = accountService;
    }

    @Autowired
    public void setTemplateManager(@Qualifier("templateManager") ITemplateManager templateManager) {
        this.templateManager = templateManager;
    }
}

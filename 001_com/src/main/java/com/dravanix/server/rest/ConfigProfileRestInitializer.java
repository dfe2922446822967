/*
 * Builds a fresh ConfigProfileREST of client-facing settings on each call to getConfigProfileREST.
 * The values come from three places: properties injected into fields by @Value, settings read from
 * the config manager during the call, and templates, disclaimers, the license check and the
 * submit-box form fetched from the managers. The managers arrive through the @Autowired setters
 * and must be set before the build method runs. The other public setters overwrite the @Value
 * fields, so the values can also be set by hand. Three private helpers fill the per-language
 * disclaimer and policy-hint maps after the scalar fields are copied.
 */
package com.dravanix.server.rest;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dto.rest.ConfigProfileREST;
import com.dravanix.model.IStaticFile;
import com.dravanix.model.ITemplate;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.manager.disclaimer.IDisclaimerManager;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.template.ITemplateManager;
import com.dravanix.server.model.SecuForm;

import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ConfigProfileRestInitializer {

    /**
     * Template names looked up once per language in getConfigProfileREST, each paired with the DE,
     * EN and FR codes.
     */
    private static final String MAINTENANCEINFO = "maintenanceinfo";

    private static final String PASSWORDPOLICYHINT = "passwordpolicyhint";

    /**
     * These language codes serve both as arguments to the template lookups and as the keys of the
     * per-language maps put into the profile, so the client sees lowercase keys.
     */
    private static final String DE = "de";

    private static final String EN = "en";

    private static final String FR = "fr";

    private IConfigManager configManager;

    private ISecuFormManager secuFormManager;

    private ITemplateManager templateManager;

    private IDisclaimerManager disclaimerManager;

    private ILicenseManager licenseManager;

    private ISecurityManager securityManager;

    /**
     * Copied into the profile unchanged; nothing in this class checks its range.
     */
    @Value("${dravanix.tfa.code.generation.count}")
    private Integer tfaCodeGenerationCount;

    @Value("${dravanix.layout.css.color.theme}")
    private String cssColorTheme;

    @Value("${dravanix.layout.css.color.themeHover}")
    private String cssColorThemeHover;

    @Value("${dravanix.layout.css.color.tableRow}")
    private String cssColorTableRow;

    @Value("${dravanix.layout.css.color.tableRowHover}")
    private String cssColorTableRowHover;

    @Value("${dravanix.disclaimer.login.enabled}")
    private Boolean loginDisclaimerAcceptanceRequired;

    @Value("${dravanix.submitBox.disable.global}")
    private Boolean submitboxDisableGlobal;

    @Value("${dravanix.submitBox.randomizeUrls}")
    private Boolean submitboxRandomizeUrls;

    @Value("${dravanix.submitBox.ticket.captcha.enabled}")
    private Boolean submitBoxTicketCaptchaEnabled;

    @Value("${dravanix.delivery.allow.no.files}")
    private Boolean allowNoFiles;

    @Value("${dravanix.delivery.body.maxsize}")
    private Integer deliveryMaxBodySize;

    @Value("${dravanix.support.url}")
    private String supportUrl;

    @Value("${dravanix.privacy.url}")
    private String privacyUrl;

    @Value("${dravanix.sitenotice.url}")
    private String sitenoticeUrl;

    @Value("${dravanix.maintenanceInfo.activated}")
    private Boolean maintenanceInfoActivated;

    @Value("${dravanix.maintenanceInfo.title.english}")
    private String maintenanceInfoTitleEnglish;

    @Value("${dravanix.maintenanceInfo.title.german}")
    private String maintenanceInfoTitleGerman;

    @Value("${dravanix.maintenanceInfo.title.french}")
    private String maintenanceInfoTitleFrench;

    @Value("${dravanix.maintenanceInfo.background.color}")
    private String maintenanceInfoBackgroundColor;

    @Value("${dravanix.maintenanceInfo.button.color}")
    private String maintenanceInfoButtonColor;

    @Value("${dravanix.maintenanceInfo.text.color}")
    private String maintenanceInfoTextColor;

    /**
     * The start and expiration values are read as Long numbers and passed on as they are; this
     * class does not compare them with each other or with the current time.
     */
    @Value("${dravanix.maintenanceInfo.startDate}")
    private Long maintenanceInfoStartDate;

    @Value("${dravanix.maintenanceInfo.expirationDate}")
    private Long maintenanceInfoExpirationDate;

    @Value("${dravanix.layout.webui.title}")
    private String layoutWebuiTitle;

    @Value("${dravanix.wizard.finished}")
    private Boolean wizardFinished;

    @Value("${dravanix.saml.login.url}")
    private String samlLoginUrl;

    @Value("${dravanix.productHelp.global.enabled}")
    private Boolean productHelpGlobalEnabled;

    @Value("${dravanix.productHelp.config.endpoint}")
    private String productHelpEndpoint;

    @Value("${dravanix.productHelp.config.workspaceCode}")
    private String productHelpWorkspaceCode;

    public ConfigProfileREST getConfigProfileREST() {
        // Unlike the @Value fields, these four flags are fetched from the config manager on every
        // call instead of being fixed when the bean is created.
        Boolean allowSecurityLevel1 = configManager.findValueBoolean("dravanix.allow.security.level.1");
        Boolean allowSecurityLevel2 = configManager.findValueBoolean("dravanix.allow.security.level.2");
        Boolean allowSecurityLevel3 = configManager.findValueBoolean("dravanix.allow.security.level.3");
        Boolean allowSecurityLevel4 = configManager.findValueBoolean("dravanix.allow.security.level.4");

        // The cleanup bounds are passed on as read, and min is not checked against max here.
        Long deliveryCleanupExpirationMin = configManager.findValueLong("dravanix.delivery.cleanup.expiration.min");
        Long deliveryCleanupExpirationMax = configManager.findValueLong("dravanix.delivery.cleanup.expiration.max");

        ConfigProfileREST rest = new ConfigProfileREST();
        // Both patterns are fetched from the security manager at call time and copied into the
        // profile as returned.
        rest.setPasswordPolicy(securityManager.getPasswordRegex());
        rest.setSecupassPolicy(securityManager.getSecuPassRegex());

        // theme
        rest.setCssColorTheme(cssColorTheme);
        rest.setCssColorThemeHover(cssColorThemeHover);
        rest.setCssColorTableRow(cssColorTableRow);
        rest.setCssColorTableRowHover(cssColorTableRowHover);

        // page links
        rest.setSupportUrl(supportUrl);
        rest.setPrivacyUrl(privacyUrl);
        rest.setSitenoticeUrl(sitenoticeUrl);

        rest.setAllowSecurityLevel1(allowSecurityLevel1);
        rest.setAllowSecurityLevel2(allowSecurityLevel2);
        rest.setAllowSecurityLevel3(allowSecurityLevel3);
        rest.setAllowSecurityLevel4(allowSecurityLevel4);

        rest.setDeliveryCleanupExpirationMin(deliveryCleanupExpirationMin);
        rest.setDeliveryCleanupExpirationMax(deliveryCleanupExpirationMax);
        rest.setLoginDisclaimerAcceptanceRequired(loginDisclaimerAcceptanceRequired);
        rest.setSubmitboxGlobalDisabled(submitboxDisableGlobal);
        rest.setSubmitboxRandomizeUrls(submitboxRandomizeUrls);
        rest.setSubmitBoxTicketCaptchaEnabled(submitBoxTicketCaptchaEnabled);
        // The enterprise UI flag is taken from the license manager on each call, by module key.
        rest.setEnterpriseUIEnabled(licenseManager.hasModuleEnabled("config.group.enterprise.ui"));
        // The first argument 2 is passed to every per-language template lookup in this method,
        // while the disclaimer helpers pass 1. The lookup is by exact template name and one of the
        // three language codes.
        ITemplate maintenanceInfoDe = templateManager.findTemplateByName(2, MAINTENANCEINFO, DE);
        ITemplate maintenanceInfoEn = templateManager.findTemplateByName(2, MAINTENANCEINFO, EN);
        ITemplate maintenanceInfoFr = templateManager.findTemplateByName(2, MAINTENANCEINFO, FR);

        ITemplate passwordPolicyHintDe = templateManager.findTemplateByName(2, PASSWORDPOLICYHINT, DE);
        ITemplate passwordPolicyHintEn = templateManager.findTemplateByName(2, PASSWORDPOLICYHINT, EN);
        ITemplate passwordPolicyHintFr = templateManager.findTemplateByName(2, PASSWORDPOLICYHINT, FR);

        // maintenance info
        rest.setMaintenanceInfoActivated(maintenanceInfoActivated);
        rest.setMaintenanceInfoBackgroundColor(maintenanceInfoBackgroundColor);
        rest.setMaintenanceInfoButtonColor(maintenanceInfoButtonColor);
        rest.setMaintenanceInfoTextColor(maintenanceInfoTextColor);
        rest.setMaintenanceInfoStartDate(maintenanceInfoStartDate);
        rest.setMaintenanceInfoExpirationDate(maintenanceInfoExpirationDate);


        // Map.of rejects null keys and values, so each of the three title properties must be
        // non-null, otherwise this throws NullPointerException.
        rest.setMaintenanceInfoTitle(
                Map.of(DE, maintenanceInfoTitleGerman, FR, maintenanceInfoTitleFrench,
                        EN, maintenanceInfoTitleEnglish));

        // getContent is called directly on each template, so all three maintenanceinfo templates
        // must exist with non-null content. Otherwise this throws NullPointerException and no
        // profile is returned.
        rest.setMaintenanceInfoContent(Map.of(DE, maintenanceInfoDe.getContent(), FR, maintenanceInfoFr.getContent(),
                EN, maintenanceInfoEn.getContent()));

        // The same rule applies to the three passwordpolicyhint templates fetched above.
        rest.setPasswordPolicyHint(Map.of(DE, passwordPolicyHintDe.getContent(), EN, passwordPolicyHintEn.getContent(),
                FR, passwordPolicyHintFr.getContent()));

        rest.setTfaCodeGenerationCount(tfaCodeGenerationCount);

        // The result is cast to SecuForm; an object of any other type throws ClassCastException
        // here.
        SecuForm submitBoxSecuForm = (SecuForm) secuFormManager.getSubmitBoxSecuForm();

        // A form without a background file is allowed, and then the setter is simply skipped.
        IStaticFile backgroundFile = submitBoxSecuForm.getBackgroundFile();
        if (backgroundFile != null) {
            rest.setSubmitboxBackgroundName(backgroundFile.getName());
        }

        rest.setSubmitboxPrimaryColor(submitBoxSecuForm.getButtonColor());
        rest.setShowCompanyLogo(submitBoxSecuForm.isShowCompanyLogo());
        rest.setSubmitboxTextColor(submitBoxSecuForm.getTextColor());
        rest.setAllowNoFiles(allowNoFiles);
        rest.setDeliveryMaxBodySize(deliveryMaxBodySize);

        rest.setLayoutWebuiTitle(layoutWebuiTitle);
        rest.setWizardFinished(wizardFinished);
        rest.setSamlLoginUrl(samlLoginUrl);

        // The three helpers run after all scalar fields are set, and each replaces its whole map
        // on the profile.
        addDownloadDisclaimer(rest);
        addLoginDisclaimer(rest);
        addSecuPassPasswordPolicies(rest);
        // The allowed MIME types are also fetched from the config manager on each call, as an
        // array.
        rest.setAllowedMimeTypes(configManager.findValueStringArray("dravanix.reviewing.mimeTypes.allowed"));
        rest.setProductHelpGlobalEnabled(productHelpGlobalEnabled);
        rest.setProductHelpEndpoint(productHelpEndpoint);
        rest.setProductHelpWorkspaceCode(productHelpWorkspaceCode);
        return rest;
    }

    /**
     * Maps each language that the DownloadDisclaimer template has (lookup type 1) to the download
     * disclaimer for that language. The disclaimer is looked up with the language string as
     * returned; only the map key is lowercased, so "DE" becomes key "de". If two languages differ
     * only by case, Collectors.toMap throws IllegalStateException on the duplicate key. A null
     * disclaimer throws NullPointerException. No languages gives an empty map.
     */
    private void addDownloadDisclaimer(ConfigProfileREST rest) {
        final String templateKey = "DownloadDisclaimer";

        rest.setDownloadDisclaimerTemplates(templateManager
                .findLanguagesByTemplateName(1, templateKey)
                .stream()
                .collect(Collectors.toMap(String::toLowerCase, disclaimerManager::findDownloadDisclaimer)));
    }

    /**
     * Same pattern for the LoginDisclaimer template and the login disclaimer lookup, with the same
     * duplicate-key and null-value rules.
     */
    private void addLoginDisclaimer(ConfigProfileREST rest) {
        final String templateKey = "LoginDisclaimer";
        rest.setLoginDisclaimerTemplates(templateManager.findLanguagesByTemplateName(1, templateKey)
                .stream()
                .collect(Collectors.toMap(String::toLowerCase, disclaimerManager::findLoginDisclaimer)));
    }

    /**
     * Same pattern with lookup type 2, but the values come from the template manager itself. Each
     * hint is fetched with the language string as returned, and the lowercased form is used only
     * as the key.
     */
    private void addSecuPassPasswordPolicies(ConfigProfileREST rest) {
        final String templateKey = "SecupassPolicyHint";

        rest.setSecupassPolicyHint(templateManager.findLanguagesByTemplateName(2, templateKey)
                .stream()
                .collect(Collectors.toMap(String::toLowerCase, templateManager::findSecupassPolicyHintByIso6391LanguageCode)));
    }


    public void setAllowNoFiles(Boolean allowNoFiles) {
        this.allowNoFiles = allowNoFiles;
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }


    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }


    public void setCssColorTheme(String cssColorTheme) {
        this.cssColorTheme = cssColorTheme;
    }


    public void setCssColorThemeHover(String cssColorThemeHover) {
        this.cssColorThemeHover = cssColorThemeHover;
    }


    public void setCssColorTableRow(String cssColorTableRow) {
        this.cssColorTableRow = cssColorTableRow;
    }


    public void setCssColorTableRowHover(String cssColorTableRowHover) {
        this.cssColorTableRowHover = cssColorTableRowHover;
    }


    public void setDeliveryMaxBodySize(Integer deliveryMaxBodySize) {
        this.deliveryMaxBodySize = deliveryMaxBodySize;
    }


    @Autowired
    public void setDisclaimerManager(@Qualifier("disclaimerManager") IDisclaimerManager disclaimerManager) {
        this.disclaimerManager = disclaimerManager;
    }


    public void setLayoutWebuiTitle(String layoutWebuiTitle) {
        this.layoutWebuiTitle = layoutWebuiTitle;
    }

    @Autowired
    public void setLicenseManager(@Qualifier("licenseManager") ILicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }


    public void setLoginDisclaimerAcceptanceRequired(Boolean loginDisclaimerAcceptanceRequired) {
        this.loginDisclaimerAcceptanceRequired = loginDisclaimerAcceptanceRequired;
    }


    public void setMaintenanceInfoActivated(Boolean maintenanceInfoActivated) {
        this.maintenanceInfoActivated = maintenanceInfoActivated;
    }


    public void setMaintenanceInfoBackgroundColor(String maintenanceInfoBackgroundColor) {
        this.maintenanceInfoBackgroundColor = maintenanceInfoBackgroundColor;
    }


    public void setMaintenanceInfoButtonColor(String maintenanceInfoButtonColor) {
        this.maintenanceInfoButtonColor = maintenanceInfoButtonColor;
    }


    public void setMaintenanceInfoExpirationDate(Long maintenanceInfoExpirationDate) {
        this.maintenanceInfoExpirationDate = maintenanceInfoExpirationDate;
    }


    public void setMaintenanceInfoStartDate(Long maintenanceInfoStartDate) {
        this.maintenanceInfoStartDate = maintenanceInfoStartDate;
    }


    public void setMaintenanceInfoTextColor(String maintenanceInfoTextColor) {
        this.maintenanceInfoTextColor = maintenanceInfoTextColor;
    }


    public void setMaintenanceInfoTitleEnglish(String maintenanceInfoTitleEnglish) {
        this.maintenanceInfoTitleEnglish = maintenanceInfoTitleEnglish;
    }


    public void setMaintenanceInfoTitleFrench(String maintenanceInfoTitleFrench) {
        this.maintenanceInfoTitleFrench = maintenanceInfoTitleFrench;
    }


    public void setMaintenanceInfoTitleGerman(String maintenanceInfoTitleGerman) {
        this.maintenanceInfoTitleGerman = maintenanceInfoTitleGerman;
    }


    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setProductHelpEndpoint(String productHelpEndpoint) {
        this.productHelpEndpoint = productHelpEndpoint;
    }


    public void setProductHelpGlobalEnabled(Boolean productHelpGlobalEnabled) {
        this.productHelpGlobalEnabled = productHelpGlobalEnabled;
    }

    public void setProductHelpWorkspaceCode(String productHelpWorkspaceCode) {
        this.productHelpWorkspaceCode = productHelpWorkspaceCode;
    }


    public void setSamlLoginUrl(String samlLoginUrl) {
        this.samlLoginUrl = samlLoginUrl;
    }


    @Autowired
    public void setSecuFormManager(@Qualifier("secuFormManager") ISecuFormManager secuFormManager) {
        this.secuFormManager = secuFormManager;
    }


    public void setSitenoticeUrl(String sitenoticeUrl) {
        this.sitenoticeUrl = sitenoticeUrl;
    }


    public void setSubmitBoxTicketCaptchaEnabled(Boolean submitBoxTicketCaptchaEnabled) {
        this.submitBoxTicketCaptchaEnabled = submitBoxTicketCaptchaEnabled;
    }


    public void setSubmitboxDisableGlobal(Boolean submitboxDisableGlobal) {
        this.submitboxDisableGlobal = submitboxDisableGlobal;
    }


    public void setSubmitboxRandomizeUrls(Boolean submitboxRandomizeUrls) {
        this.submitboxRandomizeUrls = submitboxRandomizeUrls;
    }


    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }


    @Autowired
    public void setTemplateManager(@Qualifier("templateManager") ITemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setTfaCodeGenerationCount(Integer tfaCodeGenerationCount) {
        this.tfaCodeGenerationCount = tfaCodeGenerationCount;
    }


    public void setWizardFinished(Boolean wizardFinished) {
        this.wizardFinished = wizardFinished;
    }


}

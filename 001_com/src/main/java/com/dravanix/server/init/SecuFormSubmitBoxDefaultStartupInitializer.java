/*
 * Makes sure a SubmitBox template SecuForm exists, building one only when the lookup for it throws
 * IllegalArgumentException. The constructor hands the config manager and ENABLED_CONFIG_KEY to the
 * base class, and doInit holds the work. Building the form runs in this order: load the admin
 * user, create the form, copy the injected layout and disclaimer properties onto it, attach an
 * optional background file, add a message textfield and a file upload field, then attach German
 * and French translations keyed by the uuids of those two fields. Managers come in through
 * autowired setters; property values come from @Value, and plain setters can replace them.
 */
package com.dravanix.server.init;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.type.FileConfigType;
import com.dravanix.model.ISecuFormTranslation;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.disclaimer.IDisclaimerManager;
import com.dravanix.server.manager.file.IStaticFileManager;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.SecuForm;
import com.dravanix.server.model.SecuFormTranslation;
import com.dravanix.server.model.StaticFile;
import com.dravanix.server.model.customfield.CustomFieldFile;
import com.dravanix.server.model.customfield.CustomFieldTextfield;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Creates the SubmitBox-Template SecuForm.
 */
@Log4j2
@Component
public class SecuFormSubmitBoxDefaultStartupInitializer extends BaseOneTimeStartupInitializer {

    /**
     * Config key passed to the base class constructor together with the config manager.
     */
    private static final String ENABLED_CONFIG_KEY = "dravanix.init.submitbox.template";

    /**
     * Classpath resource that is read through the class loader, so the name has no leading slash;
     * it is used only when submitBoxBackground is empty.
     */
    private static final String DEFAULT_SUBMITBOX_BACKGROUND_LOCATION = "META-INF/resources/images/submitbox/background.jpg";

    /**
     * Set by autowired setters. doInit always uses userManager and secuFormManager,
     * disclaimerManager only when loginDisclaimer is true, and staticFileManager only when a
     * background image was loaded.
     */
    private IUserManager userManager;
    private ISecuFormManager secuFormManager;
    private IDisclaimerManager disclaimerManager;
    private IStaticFileManager staticFileManager;

    /**
     * Copied onto the new form as its button color.
     */
    @Value("${dravanix.layout.css.color.theme}")
    private String primaryColor;
    /**
     * Data string that FileConfigType converts into image bytes; an empty value selects the
     * bundled default image instead.
     */
    @Value("${dravanix.layout.submitbox.background}")
    private String submitBoxBackground;
    /**
     * When false, no background is loaded at all, whatever submitBoxBackground holds.
     */
    @Value("${dravanix.layout.submitbox.showBackground}")
    private boolean submitBoxBackgroundActive;
    /**
     * When true, the new form is marked as having a disclaimer and gets the login disclaimer text.
     */
    @Value("${dravanix.disclaimer.login.enabled}")
    private boolean loginDisclaimer;
    @Value("${dravanix.layout.submitbox.showLogo}")
    private boolean showCompanyLogo;

    public SecuFormSubmitBoxDefaultStartupInitializer(IConfigManager configManager) {
        super(configManager, ENABLED_CONFIG_KEY);
    }

    @Override
    protected void doInit() {
        try {
            // The return value is ignored: the call only tests for existence. Its
            // IllegalArgumentException is the signal to create the template, and any other
            // exception passes up to the caller.
            secuFormManager.getSubmitBoxSecuForm();
            //Nothing to do here if the secuForm is found
        } catch (IllegalArgumentException illegalArgumentException) {
            //No SecuForm for our SubmitBoxTemplate was found, we need to create one.
            IUser adminUser = userManager.findUserByUsername("admin");
            // The manager returns an interface type, so the result is cast to SecuForm to reach
            // the setters used below; the admin user is passed exactly as the lookup returned it.
            SecuForm secuForm = (SecuForm) secuFormManager.createSecuForm("SubmitBox-Template", adminUser);
            secuForm.setSubmitBoxTemplate(true);
            secuForm.setSecurityLevel(30);
            secuForm.setButtonColor(primaryColor);
            secuForm.setShowCompanyLogo(showCompanyLogo);

            //Set SubmitBox background image.
            if (submitBoxBackgroundActive) {
                // Inside the helper, the emptiness check reads the submitBoxBackground field while
                // the conversion uses this argument; here both hold the same value.
                StaticFile background = getBackgroundFromString(submitBoxBackground);
                // Null means neither custom nor default bytes could be read, and the form is left
                // without a background file.
                if (background != null) {
                    // The file goes through staticFileManager first and is only then linked to the
                    // form.
                    staticFileManager.save(background);
                    secuForm.setBackgroundFile(background);
                }
            }

            if (loginDisclaimer) {
                final String loginDisclaimerString = this.disclaimerManager.findLoginDisclaimer("");
                // The flag is set whatever text the disclaimer lookup returns.
                secuForm.setHasDisclaimer(true);
                secuForm.setDisclaimerMarkdown(loginDisclaimerString);
            }

            CustomFieldTextfield textfield = getCustomFieldTextfield();
            // The form's uuid ties the field to the form. The field's uuid is read only after this
            // call, so whatever uuid it holds at that point becomes the key in the translation
            // JSON.
            secuFormManager.createOrUpdateCustomfield(textfield, secuForm.getUuid());
            String uuidTextfield = textfield.getUuid();

            CustomFieldFile file = getCustomFieldFile();
            secuFormManager.createOrUpdateCustomfield(file, secuForm.getUuid());
            String uuidFile = file.getUuid();

            Set<ISecuFormTranslation> translations = getTranslations(uuidTextfield, uuidFile);
            // Copies the two translations into the form's own set; the set returned by
            // getTranslations is immutable and is not kept.
            secuForm.getTranslations().addAll(translations);
        }
    }

    /**
     * Create translations for the secuForm.
     *
     * @param uuidTextfield Uuid of the default textfield 'Nachricht'
     * @param uuidFile      Uuid of the default file upload field 'Dateien'
     * @return ISecuFormTranslation linked languages and their field name respectively.
     */
    private Set<ISecuFormTranslation> getTranslations(String uuidTextfield, String uuidFile) {
        SecuFormTranslation deTranslation = new SecuFormTranslation();
        // Placeholders are filled in the order textfield uuid, textfield label, file uuid, file
        // label. For uuids "a" and "b", the German call yields
        // {"customfields":{"a":{"name":"Nachricht"},"b":{"name":"Dateien"}},"processPages":{},"layout":{}}.
        String deTranslationString = """
                {"customfields":{"%s":{"name":"%s"},"%s":{"name":"%s"}},"processPages":{},"layout":{}}""";
        deTranslation.setLanguage("de");
        deTranslation.setMessages(deTranslationString.formatted(uuidTextfield, "Nachricht", uuidFile, "Dateien"));

        SecuFormTranslation frTranslation = new SecuFormTranslation();
        frTranslation.setLanguage("fr");
        // Reuses the same template; only the two labels change.
        frTranslation.setMessages(deTranslationString.formatted(uuidTextfield, "Message", uuidFile, "Fichiers"));

        return Set.of(frTranslation, deTranslation);
    }

    /**
     * Create a default file upload for "optional" files.
     *
     * @return Default customfield for optional file uploads.
     */
    @NonNull
    private CustomFieldFile getCustomFieldFile() {
        CustomFieldFile customFieldFile = new CustomFieldFile();
        customFieldFile.setName("Files");
        // Allow all filetypes.
        customFieldFile.setAllowedFileTypes("");
        customFieldFile.setMaxFileSize(500000);
        // Numeration 2 places this field after the textfield, which has numeration 1; both sit on
        // process page position 1.
        customFieldFile.setNumeration(2);
        customFieldFile.setProcessPagePosition(1);
        return customFieldFile;
    }

    /**
     * Create a default textfield for "message" transmission.
     *
     * @return Default customfield for the textfield.
     */
    @NonNull
    private CustomFieldTextfield getCustomFieldTextfield() {
        CustomFieldTextfield customFieldTextfield = new CustomFieldTextfield();
        customFieldTextfield.setName("Message");
        customFieldTextfield.setTextAreaSize(3);
        customFieldTextfield.setNumeration(1);
        customFieldTextfield.setProcessPagePosition(1);
        return customFieldTextfield;
    }

    /**
     * Get a static file background from a string.
     * If the configured background data-string was empty, the server will load a default image on its own.
     *
     * @param dataUrl String of background configmanager data.
     * @return Static file for background.
     */
    private StaticFile getBackgroundFromString(final String dataUrl) {
        byte[] background = null;
        // Non-empty config data takes priority over the bundled image. The converter gets null as
        // its second argument, and its result is cast to FileContent to reach the raw bytes.
        if (!StringUtils.isEmpty(submitBoxBackground)) {
            log.debug("Try setting custom SubmitBox background image for Secuform SubmitBox-Template.");
            FileConfigType fileConfigType = new FileConfigType();
            FileConfigType.FileContent fileContent = (FileConfigType.FileContent) fileConfigType.convertFromString(dataUrl, null);
            background = fileContent.getContent();
        } else {
            try (InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream(DEFAULT_SUBMITBOX_BACKGROUND_LOCATION)) {
                background = resourceAsStream.readAllBytes();
            } catch (IOException e) {
                log.warn("Could not load default SubmitBox background image from resources.");
            }
        }

        if (background == null) {
            log.warn("No background image for Secuform SubmitBox-Template could be set by default.");
            return null;
        }

        StaticFile submitBoxBackground = new StaticFile();
        submitBoxBackground.setContent(background);
        // Size is taken from the byte count, so a 2048-byte image gives a size of 2048L.
        submitBoxBackground.setSize((long) background.length);
        // A generic binary MIME type is stored whatever format the image bytes are in.
        submitBoxBackground.setMimeType("application/octet-stream");
        submitBoxBackground.setName("background");

        return submitBoxBackground;
    }

    @Autowired
    public void setDisclaimerManager(@Qualifier("disclaimerManager") IDisclaimerManager disclaimerManager) {
        this.disclaimerManager = disclaimerManager;
    }

    public void setLoginDisclaimer(boolean loginDisclaimer) {
        this.loginDisclaimer = loginDisclaimer;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    @Autowired
    public void setSecuFormManager(@Qualifier("secuFormManager") ISecuFormManager secuFormManager) {
        this.secuFormManager = secuFormManager;
    }

    public void setShowCompanyLogo(boolean showCompanyLogo) {
        this.showCompanyLogo = showCompanyLogo;
    }

    @Autowired
    public void setStaticFileManager(@Qualifier("staticFileManager") IStaticFileManager staticFileManager) {
        this.staticFileManager = staticFileManager;
    }

    public void setSubmitBoxBackground(String submitBoxBackground) {
        this.submitBoxBackground = submitBoxBackground;
    }

    public void setSubmitBoxBackgroundActive(boolean submitBoxBackgroundActive) {
        this.submitBoxBackgroundActive = submitBoxBackgroundActive;
    }

    @Autowired
    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }
}

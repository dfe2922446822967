/*
 * Drives the license step of the setup wizard. It puts the current license, the host name, the
 * host address, the installation id and a timestamp into the model. It then takes a submitted
 * license key and installs it. A submit first passes bean validation in onSubmit and then reaches
 * the base class, while doOnSubmit decodes the key into bytes and hands them to
 * wizardService.switchLicense. The form bean is kept in the HTTP session between requests of this
 * page, and each failure in doOnSubmit re-renders the page's view with the rejected binding result
 * under "errors".
 */
package com.dravanix.webui.controller.wizard;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.license.License;
import com.dravanix.license.LicenseException;
import com.dravanix.service.IWizardService;
import com.dravanix.util.SerializeUtil;
import com.dravanix.webui.controller.LicenseInfoController.LicenseFormBean;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;

@Controller
@SessionAttributes(types = LicenseFormBean.class)
@RequestMapping("/wizard/licenseWizardPage.html")
@Log4j2
public class LicenseWizardPageController extends BaseWizardPageController {

    public static final String MODEL_ATTRIBUTE_SUFFIX = "licenseFormBean";

    /**
     * Model and session key for the form bean; formBackingObject, getCommandName and onSubmit all
     * refer to it, so the bean is found under the same name everywhere.
     */
    public static final String MODEL_ATTRIBUTE_NAME = "WIZARD_licenseFormBean";
    public static final String REF_DATA_INSTALLATION_IP = "installationIp";
    public static final String REF_DATA_INSTALLATION_ID = "installationId";
    public static final String REF_DATA_INSTALLATION_DOMAIN = "installationDomain";
    public static final String REF_DATA_ACTIVATION_DATE = "activationDate";
    /**
     * Field name given to rejectValue, so it has to match the licenseKey property of
     * LicenseFormBean for the error to attach to that field.
     */
    static final String LICENSE_KEY = "licenseKey";
    private static final String REF_DATA_LICENSE_COMPATIBLE = "licenseCompatible";
    private static final String ERRORS = "errors";

    @Autowired
    private IWizardService wizardService;

    @Autowired
    private IConfigManager configManager;

    /**
     * Returns null when the key is installed or may be skipped, and a ModelAndView with the page's
     * view and the errors otherwise.
     */
    @Override
    public ModelAndView doOnSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindingResult errors) {
        final LicenseFormBean formBean = (LicenseFormBean) command;
        final String licenseKey = formBean.getLicenseKey();
        final Map map = new HashMap<>();

        // A null or empty key is rejected only while the current license's edition is exactly
        // "Temporarily License".
        if (StringUtils.isEmpty(licenseKey)) {
            if (wizardService.getLicense().getEdition().equals("Temporarily License")) {
                errors.rejectValue(LICENSE_KEY, "license.validation.missing.message");
                map.put(ERRORS, errors);
                return new ModelAndView(getViewName(), map);
            } else {
                // key is empty, but we already have a license that is valid therefore it is okay if the key is not set
                log.debug("Another license exists already so its ok if admin does not upload a new one");
                return null;
            }
        }

        final byte[] licenseBytes;
        try {
            // Any exception here is reported as a reading error, including a ClassCastException
            // when the object read from the key string is not a byte array.
            licenseBytes = (byte[]) SerializeUtil.readObject(licenseKey);
        } catch (Exception ex) {
            log.error("Error reading license key", ex);
            errors.rejectValue(LICENSE_KEY, "license.validation.readingError.message");
            map.put(ERRORS, errors);
            return new ModelAndView(getViewName(), map);
        }

        try {
            // Only a LicenseException is turned into a switching error on the page; other
            // exceptions from switchLicense are not caught here.
            wizardService.switchLicense(licenseBytes, true, false);
        } catch (LicenseException ex) {
            log.error("Failure during switching license", ex);
            errors.rejectValue(LICENSE_KEY, "license.validation.switchingError.message");
            map.put(ERRORS, errors);
            return new ModelAndView(getViewName(), map);
        }

        return null;
    }

    /**
     * Nothing is stored at this step, because doOnSubmit already installs the license through
     * switchLicense.
     */
    @Override
    public void doPersistData(Object command) {

    }

    @ModelAttribute(MODEL_ATTRIBUTE_NAME)
    public LicenseFormBean formBackingObject() {
        final LicenseFormBean formBean = new LicenseFormBean();
        return formBean;
    }

    @Override
    protected String getCommandName() {
        return MODEL_ATTRIBUTE_NAME;
    }

    /**
     * Exposes the form encoding to the model as "enctype", so the page's form posts as
     * multipart/form-data.
     */
    @Override
    @ModelAttribute("enctype")
    public String getFormEnctype() {
        return "multipart/form-data";
    }

    /**
     * Current time in milliseconds since the epoch, taken again each time this model is built.
     */
    @ModelAttribute(REF_DATA_ACTIVATION_DATE)
    public long loadActivationDate() {
        return System.currentTimeMillis();
    }

    /**
     * Gives the local host name from InetAddress, or the literal "UNKNOWN" when the local host
     * cannot be resolved.
     */
    @ModelAttribute(REF_DATA_INSTALLATION_DOMAIN)
    public String loadDataInstallationDomain() {
        final String hostname;
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // if domain cant be determined default value is used
            log.warn("load data installation domain failed", e);
            return "UNKNOWN";
        }
        return hostname;
    }

    /**
     * The value from the config manager goes into the model unchanged, whatever it returns for
     * this key.
     */
    @ModelAttribute(REF_DATA_INSTALLATION_ID)
    public String loadInstallationId() {
        return configManager.findValueString("dravanix.installation.id");
    }

    @ModelAttribute("license")
    public License loadLicense() {
        return wizardService.getLicense();
    }

    @ModelAttribute(REF_DATA_LICENSE_COMPATIBLE)
    public Boolean loadLicenseCompatible(HttpServletRequest request) {
        // When the license is not compatible, the session's completed index is set to one below
        // this page's index. If this page sits at position 4, as in WizardPageWrapper, the stored
        // value is 3.
        if (!wizardService.isLicenseCompatible()) {
            // if no valid license is present and user is asked to upload one in this step, disabling step count prevents last step from being enabled
            request.getSession(false).setAttribute("WIZARD_COMPLETED_INDEX", getIndexOfThisController() - 1);
        }
        return false;
    }

    /**
     * Uses the same "UNKNOWN" fallback as the domain loader, but gives the host's IP address text
     * from getHostAddress.
     */
    @ModelAttribute(REF_DATA_INSTALLATION_IP)
    public String loadLicenseInstallationIp() {
        final String hostname;
        try {
            hostname = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            log.warn("load license installation ip failed", e);
            return "UNKNOWN";
        }
        return hostname;
    }

    @PostMapping
    public ModelAndView onSubmit(@Validated @ModelAttribute(MODEL_ATTRIBUTE_NAME) final LicenseFormBean command, final BindingResult bindingResult,
            final HttpServletRequest request, final HttpServletResponse response, final ModelAndView modelAndView, final SessionStatus status) {
        if (bindingResult.hasErrors()) {
            modelAndView.addObject("errors", bindingResult);
            return modelAndView;
        }
        return super.onSubmit(bindingResult, request, response, command, status);
    }

}

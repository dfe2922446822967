/*
 * Handles the license key upload form. The submitted key text is converted to bytes and handed to
 * the license service to switch licenses. The outcome is reported only through session flags
 * before redirecting to the license info page, which turns them into a notification. Because it
 * inherits the info controller's model methods, the form bean is prefilled before binding.
 */
package com.dravanix.webui.controller;

import com.dravanix.license.LicenseException;
import com.dravanix.util.SerializeUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("webui/licenseKey.html")
public class LicenseKeyController extends LicenseInfoController{

    private static final String REQUEST_ATTRIBUTE_LICENSE_KEY_UPLOAD = "licenseKeyUpload";

    @PostMapping
    public ModelAndView onSubmit(@ModelAttribute("licenseFormBean") LicenseFormBean submittedBean, BindingResult errors, HttpServletRequest request, HttpSession session) {
        // Only posts carrying the licenseKeyUpload parameter are processed; all others just
        // redirect.
        if(request.getParameter(REQUEST_ATTRIBUTE_LICENSE_KEY_UPLOAD) != null) {
            String licenseKey = submittedBean.getLicenseKey();
            if(StringUtils.isEmpty(licenseKey)) {
                // A true flag without a message makes the info page show the missing-license
                // message.
                session.setAttribute(LicenseInfoController.PARAM_LICENSE_ERRORS, true);
                return new ModelAndView("redirect:/webui/licenseInfo.html");
            }
            try {
                // read license
                byte[] licenseBytes = (byte[]) SerializeUtil.readObject(licenseKey);

                // switching license
                licenseService.switchLicense(licenseBytes, true, false);
            } catch (LicenseException e) {
                // Both the rejected field and the session hold the status-specific message key;
                // the session copy is what reaches the page after the redirect.
                errors.rejectValue("licenseKey", "license.validation.message."+e.getLicenseStatus());
                session.setAttribute(LicenseInfoController.PARAM_LICENSE_ERRORS, true);
                session.setAttribute(LicenseInfoController.PARAM_LICENSE_ERROR_MESSAGE, "license.validation.message."+e.getLicenseStatus());
            }
        }
        return new ModelAndView("redirect:/webui/licenseInfo.html");
    }
}

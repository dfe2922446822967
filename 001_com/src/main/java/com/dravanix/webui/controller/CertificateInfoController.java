package com.dravanix.webui.controller;

import com.dravanix.security.ssl.KeyStoreWrapper;

import java.io.Serializable;
import java.security.KeyStoreException;

import lombok.Data;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller handling the CertificateInfo View.
 *
 */
@Controller
@RequestMapping(value = "webui/certificateInfo.html")
public class CertificateInfoController {

	/**
	 * Displays the certificate info view.
	 *
	 * @param modelAndView The {@link ModelAndView modelAndView} of the request
	 * @return The given {@link ModelAndView modelAndView}
	 */
	@GetMapping
	public ModelAndView handleRequestInternal(ModelAndView modelAndView) {

		return modelAndView;
	}

	/**
	 * Adds the model attribute for holding the {@link CertificateInfoController.CertificateFormBean}.
	 *
	 * @return the model attribute created {@link CertificateInfoController.CertificateFormBean}
	 */
	@ModelAttribute("certificateInfoFormBean")
	public CertificateFormBean loadCertificateFormBean() {
		return new CertificateFormBean();
	}

	/**
	 * Handles the form submit.
	 *
	 * @param bean The {@link CertificateInfoController.CertificateFormBean} bound to the form.
	 * @return The {@link ModelAndView modelAndView} targeting the certificate list
	 * @throws KeyStoreException If the certificate can not be stored.
	 */
	@PostMapping
	public ModelAndView onSubmit(@ModelAttribute("certificateInfoFormBean") CertificateFormBean bean) throws KeyStoreException {
		KeyStoreWrapper.saveCertificatePemFormatted(bean.getPemFormattedCertificate());
		return new ModelAndView("redirect:/webui/admin/listCertificates.html");
	}

	/**
	 * The certificate form bean.
	 *
	 */
	@Data
	public static class CertificateFormBean implements Serializable {

		/**
		 * Serial version UID.
		 */
		private static final long serialVersionUID = 1518999327310798636L;

		/**
		 * The pem formatted certificate to import.
		 */
		private String pemFormattedCertificate;
	}

}

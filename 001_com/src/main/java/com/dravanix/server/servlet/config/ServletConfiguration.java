/*
 * Registers three servlets with the embedded container: a captcha image servlet at /kaptcha.jpg,
 * WebDownloadServlet at /webdownload and MultipartDownloadServlet for every path under
 * /multipartdownload/. Only the multipart servlet receives a dependency through its constructor.
 */
package com.dravanix.server.servlet.config;

import com.dravanix.server.manager.transfer.IDownloadTransferManager;
import com.dravanix.server.servlet.MultipartDownloadServlet;
import com.dravanix.server.servlet.WebDownloadServlet;

import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
public class ServletConfiguration {
	@Bean
	ServletRegistrationBean<KaptchaServlet> kaptchaServlet() {
		// These init parameters ask for eight characters with spacing 1 on a 220 by 60 image whose
		// background runs from dark gray to white; Map.of takes at most ten pairs, so three more
		// fit before Map.ofEntries is needed.
		Map<String, String> params = Map.of(
				"kaptcha.textproducer.char.length", "8",
				"kaptcha.textproducer.font.names", "Roboto,Arial,Courier,Helvetica",
				"kaptcha.textproducer.char.space", "1",
				"kaptcha.background.clear.from", "DARK_GRAY",
				"kaptcha.background.clear.to", "WHITE",
				"kaptcha.image.width", "220",
				"kaptcha.image.height", "60");
		ServletRegistrationBean<KaptchaServlet> registration = new ServletRegistrationBean<>(new KaptchaServlet(), "/kaptcha.jpg");
		registration.setName("Kaptcha");
		registration.setInitParameters(params);
		return registration;
	}

	@Bean
	ServletRegistrationBean<WebDownloadServlet> webDownloadServlet() {
		ServletRegistrationBean<WebDownloadServlet> registration = new ServletRegistrationBean<>(new WebDownloadServlet(), "/webdownload");
		registration.setName("webDownloadServlet");
		return registration;
	}

	@Bean
	ServletRegistrationBean<MultipartDownloadServlet> multipartDownloadServlet(@Lazy @Qualifier("downloadTransferManager") IDownloadTransferManager downloadTransferManager) {
		ServletRegistrationBean<MultipartDownloadServlet> registration = new ServletRegistrationBean<>(new MultipartDownloadServlet(downloadTransferManager), "/multipartdownload/*");
		registration.setName("multipartDownloadServlet");
		return registration;
	}
}

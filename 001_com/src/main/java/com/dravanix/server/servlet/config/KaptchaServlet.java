package com.dravanix.server.servlet.config;

import com.google.code.kaptcha.Producer;
import com.google.code.kaptcha.util.Config;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Captcha image servlet on jakarta.servlet. The kaptcha library's own servlet is built on
 * javax.servlet, which Boot 3 cannot register, so this one does its work with kaptcha's
 * {@link Producer}: the init parameters configure the producer through kaptcha's {@link Config},
 * each GET writes a new JPEG image and keeps its text (and the time it was made) in the session
 * under the configured keys, where RequestUtil.validateKaptcha looks for it.
 */
public class KaptchaServlet extends HttpServlet {

	private static final long serialVersionUID = 2837391047569304215L;

	private transient Producer producer;

	private String sessionKey;

	private String sessionDateKey;

	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);

		// Images are written straight to the response, so ImageIO needs no cache file.
		ImageIO.setUseCache(false);

		Properties properties = new Properties();
		for (String name : Collections.list(servletConfig.getInitParameterNames())) {
			properties.put(name, servletConfig.getInitParameter(name));
		}
		Config config = new Config(properties);
		this.producer = config.getProducerImpl();
		this.sessionKey = config.getSessionKey();
		this.sessionDateKey = config.getSessionDate();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Every request must reach the server, so the image is never cached.
		response.setDateHeader("Expires", 0);
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		response.addHeader("Cache-Control", "post-check=0, pre-check=0");
		response.setHeader("Pragma", "no-cache");
		response.setContentType("image/jpeg");

		String capText = this.producer.createText();
		request.getSession().setAttribute(this.sessionKey, capText);
		request.getSession().setAttribute(this.sessionDateKey, new Date());

		BufferedImage image = this.producer.createImage(capText);
		ServletOutputStream out = response.getOutputStream();
		ImageIO.write(image, "jpg", out);
		out.flush();
	}
}

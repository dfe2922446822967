/*
 * Hands every request, whatever its HTTP method, to the webDownloadManager bean, which it looks up
 * by name in the Spring web context on each call instead of taking it by injection, so the servlet
 * keeps a no-argument constructor.
 */
package com.dravanix.server.servlet;

import com.dravanix.server.manager.download.IWebDownloadManager;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class WebDownloadServlet extends HttpServlet {

	private static final long serialVersionUID = 5708588934995914422L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Throws IllegalStateException when no root web application context is registered with
		// this servlet context.
		ApplicationContext applicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
		IWebDownloadManager webDownloadManager = (IWebDownloadManager) applicationContext.getBean("webDownloadManager");
		webDownloadManager.service(request, response);
	}
}

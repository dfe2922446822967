package com.dravanix.server.manager.download;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Web download manager interface.
 * It allows the download of a file node to a remote user over HTTP.
 */
@FunctionalInterface
public interface IWebDownloadManager {

	/**
	 * Bean name constant for implementations of this interface, used when they are registered or
	 * looked up by name.
	 */
	public static final String ID = "webDownloadManager";

	/**
	 * Provides the possibility to view or download a given file node.
	 * @param request  the HTTP servlet request describing the requested file node.
	 * @param response the servlet response in which the file will be returned.
	 * @throws ServletException if an error occurs.
	 * @throws IOException      If a connection error occurs.
	 */
	void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

}

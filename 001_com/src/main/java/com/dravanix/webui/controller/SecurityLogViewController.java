/*
 * Reuses the inherited system log view page and supplies "security" as the log name through the
 * logName override.
 */
package com.dravanix.webui.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("webui/admin/securityLogView.html")
public class SecurityLogViewController extends SystemLogViewController {

	@Override
	protected String logName() {
		return "security";
	}
}

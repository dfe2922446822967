/*
 * Serves the admin persistence log page with the log viewing of SystemLogViewController, changing
 * only the log name returned by logName.
 */
package com.dravanix.webui.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "webui/admin/persistenceLogView.html")
public class PersistenceLogViewController extends SystemLogViewController {

    @Override
    protected String logName() {
        return "persistence";
    }
}

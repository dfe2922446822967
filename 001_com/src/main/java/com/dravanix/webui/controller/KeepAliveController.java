package com.dravanix.webui.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Keeps the session of a logged in user alive.
 */
@Controller
@RequestMapping("webui/keepAlive.html")
public class KeepAliveController {

    /**
     * Returns null so no view is rendered. Reaching this handler is all the request needs.
     */
    @GetMapping
    public ModelAndView keepAlive() {
        return null;
    }

}

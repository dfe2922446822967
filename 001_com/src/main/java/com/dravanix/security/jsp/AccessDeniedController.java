/*
 * Answers requests to /webui/accessDenied.html with an empty ModelAndView and ignores the request
 * and response. No view name or model data is set here.
 */
package com.dravanix.security.jsp;

import com.dravanix.webui.controller.BaseWebuiController;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.NonNull;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/webui/accessDenied.html")
public class AccessDeniedController extends BaseWebuiController {

    @Override
    @RequestMapping
    protected ModelAndView handleRequestInternal(@NonNull HttpServletRequest ignoredRequest, @NonNull HttpServletResponse ignoredResponse)
            throws Exception {
        return new ModelAndView();
    }
}

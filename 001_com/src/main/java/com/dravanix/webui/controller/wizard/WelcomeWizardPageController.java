/*
 * Provides the welcome step of the wizard, which has no form data. Its submit only forwards to the
 * base class's onSubmit, with no binding result and no command. Its submit hook returns null and
 * persists nothing.
 */
package com.dravanix.webui.controller.wizard;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;

/**
 * Implementation of first step of wizard the user is faced with.
 */
@Controller
@RequestMapping("/wizard/welcomeWizardPage.html")
public class WelcomeWizardPageController extends BaseWizardPageController {

    @Override
    public ModelAndView doOnSubmit(HttpServletRequest request, HttpServletResponse response, final Object command, final BindingResult bindingResult) {
        return null;
    }

    @Override
    public void doPersistData(final Object command) {

    }

    @Override
    protected String getCommandName() {
        // Empty name, because this step binds no command object.
        return "";
    }

    @PostMapping
    public ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, final SessionStatus status) {
        // Both the binding result and the command are null here, so the base flow gets nothing to
        // validate or persist.
        return super.onSubmit(null, request, response, null, status);
    }

}

package com.dravanix.webui.controller.process;

import com.dravanix.service.IAccountService;
import com.dravanix.service.IProcessService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller to handle finishing process flow steps.<br/>
 * This will finally trigger all the needed handling for a process step.<br/>
 * This will now only used as bridge hop controller for the process. Not more.
 *
 */

@Controller
@RequestMapping(value = { "webui/finishProcess.html"})
public class FinishProcessController extends BaseProcessController {

    // These fields shadow the inherited processService. Code in this class uses them, while
    // redirectToNextStep and finishCurrentProcess use the inherited field.
    private IProcessService processService;
    private IAccountService accountService;


    /**
     * Method to handle the request only for the internal use
     * @param request - the {@link HttpServletRequest} to use
     * @param response - the {@link HttpServletResponse} to set
     * @return the {@link ModelAndView} to move to the next view
     */
    @GetMapping
    public ModelAndView handleRequestInternal(final HttpServletRequest request, final HttpServletResponse response) {
        // Runs first. On the last step this already calls finishCurrentProcess and writes the
        // redirect before the lookups below.
        ModelAndView nextStepModelView = this.redirectToNextStep(request, response);

        // Fails with IllegalStateException when there is no session or no ticket uuid in it, where
        // the base getter would fail with a NullPointerException.
        String processUUID = Optional.ofNullable(request.getSession(false))
                .flatMap(session -> Optional.ofNullable(session.getAttribute(PROCESS_TICKET_UUID_ATTRIBUTE_NAME)))
                .map(String.class::cast)
                .orElseThrow(() -> new IllegalStateException("Could not retrieve process ticket uuid from session!"));


        // This attribute key is the same literal that StartProcessController checks for the
        // dataroom type.
        String processType = Optional.ofNullable(processService.getProcessAttribute(processUUID,
                        "PROCESS_TYPE_ATTRIBUTE_NAME"))
                .orElseThrow(() -> new IllegalStateException("Could not finish process ticket since process type attribute is missing!"));

        // Finishes every ticket of this type for the logged-in user, not only the ticket in the
        // session.
        processService.finishProcessTicketsOfTypeForUser(accountService.findLoggedInUser().getUuid(), processType);

        // This is whatever redirectToNextStep returned, which in the base class is always null.
        return nextStepModelView;
    }

    /**
     * Spring dependency injection of accountService.
     *
     * @param accountService - DRAVANIX service implementation
     */
    @Autowired
    public void setAccountService(@Qualifier("accountService") final IAccountService accountService) {
        this.accountService = accountService;
    }
    /**
     * Spring dependency injection of processService.
     *
     * @param processService - DRAVANIX service implementation
     */
    @Autowired
    @Override
    public void setProcessService(@Qualifier("processService") final IProcessService processService) {
        // Overrides the Lombok setter, so setter injection fills only the private field here; the
        // inherited field still gets its own field injection.
        this.processService = processService;
    }
}

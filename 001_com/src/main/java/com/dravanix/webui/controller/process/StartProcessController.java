package com.dravanix.webui.controller.process;

import com.dravanix.model.IProcessTicket;
import com.dravanix.server.persistence.ticket.IProcessTicketRepository;
import com.dravanix.util.Assert;
import com.dravanix.util.LinkUtil;
import com.dravanix.util.ValidationUtil;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller to mount an entry point for an external process.<br/>
 * The controller will parse the request for the given process uuid.<br/>
 * When a valid uuid found it will save the process uuid to the session and going to work on
 * the next steps.
 */
@Controller
@RequestMapping(value = { "webui/startProcess.html"})
public class StartProcessController extends BaseProcessController {

    /**
     * The request parameter name to identify the process request uuid.
     */
    private static final String PARAM_PROCESS_UUID = "process";

    // Read directly so the ticket type can be checked before anything is stored in the session.
    private IProcessTicketRepository processTicketRepository;

    /**
     * Handling of the request.<br/>
     * Validates the given process uuid. Dataroom invitation sign ups are redirected to the dataroom signup page,
     * otherwise the process ticket uuid is set to the http-session and the next step is handled.
     *  @param request - the {@link HttpServletRequest} to load the request/process uuid from
     * @param response - the {@link HttpServletResponse} to set
     */
    @GetMapping
    public ModelAndView handleRequestInternal(final HttpServletRequest request, final HttpServletResponse response) {
        final String processTicketUuid = request.getParameter(PARAM_PROCESS_UUID);
        // Only a value that ValidationUtil accepts as a UUID reaches the repository lookup.
        Assert.isTrue(ValidationUtil.isValidUUID(processTicketUuid), "Invalid process UUID");
        // Dataroom tickets are never stored in the session. The branch below does store them and,
        // through getSession(), creates a session when none exists yet.
        if (shouldUseRefurbishedSecuRoomSignUp(processTicketUuid)) {
            // Expiry is checked before forwarding; an expired ticket gets the message page instead
            // of the dataroom redirect.
            if(!handleIfProcessExpired(processTicketUuid, request, response)) {
                final Map<String, String> params = Map.of("processTicket", processTicketUuid);
                // The ticket uuid travels as the "processTicket" query parameter instead of as a
                // session attribute.
                final String uri = LinkUtil.buildUriWithParameters("/dataroom-signup", params);
                RedirectUtil.redirectToPage(request, response, uri);
            }
            // Null in both cases, because a redirect has already been written.
            return null;
        }
        //set the process id to the session for further use
        request.getSession().setAttribute(PROCESS_TICKET_UUID_ATTRIBUTE_NAME, processTicketUuid);
        // call redirect to next step properly
        return this.redirectToNextStep(request, response);
    }

    /**
     * Setter for IProcessTicketRepository
     * @param processTicketRepository - the process ticket repository
     */
    @Autowired
    public void setProcessTicketRepository(IProcessTicketRepository processTicketRepository) {
        this.processTicketRepository = processTicketRepository;
    }

    private boolean shouldUseRefurbishedSecuRoomSignUp(String processTicketUUID) {
        // An unknown uuid yields false, so it takes the regular flow, where the expiry check in
        // redirectToNextStep handles it.
        IProcessTicket processTicket = processTicketRepository.findByUuid(processTicketUUID);
        return processTicket != null && "DATAROOM_INVITATION_SIGN_UP"
                .equals(processTicket.getProcessTicketAttributes().get("PROCESS_TYPE_ATTRIBUTE_NAME"));
    }

}

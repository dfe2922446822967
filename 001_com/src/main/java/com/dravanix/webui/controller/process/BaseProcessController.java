package com.dravanix.webui.controller.process;

import com.dravanix.server.util.RequestUtil;
import com.dravanix.service.IProcessService;
import com.dravanix.webui.controller.MessageController;
import com.dravanix.webui.util.RedirectUtil;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Optional;

import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.ModelAndView;

/**
 * Provides common methods for concrete process controller classes
 */
public abstract class BaseProcessController {

    /**
     * The session attribute name for a process ticket uuid
     */
    public static final String PROCESS_TICKET_UUID_ATTRIBUTE_NAME = "process.ticket.uuid";
    /**
     * DRAVANIX service to handle processes
     */
    @Autowired
    @Setter
    protected IProcessService processService;


    /**
     * Triggers the finishing process of the current process instance.
     */
    protected void finishCurrentProcess(final HttpSession httpSession) {
        // Does nothing when the session holds no ticket uuid or holds a value that is not a
        // String, so calling this twice deletes the ticket at most once.
        if (httpSession.getAttribute(PROCESS_TICKET_UUID_ATTRIBUTE_NAME) instanceof String processUUID) {
            // Finish and delete current process by given uuid
            processService.deleteProcessTicket(processUUID);
        }
    }

    /**
     * Access the the process ticket uuid from current http session
     */
    protected String getProcessUUIDFromSession(final HttpServletRequest request) {
        // Requires an existing session, because getSession(false) returns null instead of creating
        // one. Returns null if no ticket uuid was stored, and fails on the cast if the stored
        // value is not a String.
        return (String) request.getSession(false).getAttribute(PROCESS_TICKET_UUID_ATTRIBUTE_NAME);
    }

    /**
     * Looks for a certain process attribute from the session associated ticket with the given key
     *
     * @param request - the request for retrieving the session attribute
     * @param key     - the key to search for
     * @return the process attribute value associated with the given key
     */
    protected String getProcessTicketAttributeValueFromSession(final HttpServletRequest request, final String key) {
        // A null uuid from a session without a ticket is passed to the service unchanged.
        String processUUIDFromSession = getProcessUUIDFromSession(request);
        // Access the process attribute from the session's associated process ticket
        return processService.getProcessAttribute(processUUIDFromSession, key);
    }


    /**
     * Triggers to finishing the current and forward to the next step in the process
     */
    protected void redirectToNextStep(final HttpServletRequest request, final HttpServletResponse response,
                                      final MessageController.Message successMessage, final String confirmationLink) {
        // Always shows the message page after the last step; the ModelAndView is dropped because
        // redirectToNextStep always returns null.
        redirectToNextStep(request, response, Optional.of(Tuple.of(successMessage, confirmationLink)));
    }

    /**
     * Method to handle the next step of a Process.
     * It will take the resource from the session and process it
     *
     * @param request   - the {@link HttpServletRequest} to handle
     * @param response  - the {@link HttpServletResponse} to set
     * @return the {@link ModelAndView} to navigate
     */
    protected ModelAndView redirectToNextStep(final HttpServletRequest request, final HttpServletResponse response) {
        // With no message, finishing the last step writes no response of its own.
        return redirectToNextStep(request, response, Optional.empty());
    }


    /**
     * Method to handle the next step of a Process.
     * It will take the resource from the session and process it
     *
     * @param request         - the {@link HttpServletRequest} to handle
     * @param response        - the {@link HttpServletResponse} to set
     * @param successMessage  - If the next URL is empty the message to show
     * @return the {@link ModelAndView} to navigate
     */
    protected ModelAndView redirectToNextStep(final HttpServletRequest request,
                                              final HttpServletResponse response,
                                              Optional<Tuple2<MessageController.Message, String>> successMessage) {
        // Both values are read before the expiry check, so a missing session fails here even for
        // an expired process.
        final String processUUIDFromSession = getProcessUUIDFromSession(request);
        final String resourcePath = this.extractResourcePathFromRequest(request);
        // Runs before nextProcessStep, so an expired process never advances. The expiry handler
        // has already written the response.
        if (handleIfProcessExpired(processUUIDFromSession, request, response)) {
            // Handling process expired
            return null;
        }
        //check if there is another step in the process
        String nextProcessUrl = processService.nextProcessStep(processUUIDFromSession, resourcePath);
        // isEmpty treats both null and "" as "no further step".
        if (StringUtils.isEmpty(nextProcessUrl)) {
            // Since we get an empty url meaning, that this was the last step in the process
            // the finish process should be triggered.

            // finish the current process
            this.finishCurrentProcess(request.getSession(false));
            //if required, display the success message page
            successMessage.ifPresent(tuple -> doRedirectToMessagePage(request, response, tuple._1(), tuple._2()));
            // The response was written by a redirect or left to the caller. A null ModelAndView,
            // together with the response argument, tells Spring MVC that no view is to be
            // rendered.
            return null;
        }
        // redirect to the next process step
        doRedirectToNextPage(request, response, nextProcessUrl);
        // Same contract as above: the redirect already holds the response.
        return null;
    }

    /**
     * Handle if the process is expired.<br/>
     * Then a message page about the expired process link is shown with the logout as confirmation link.
     *
     * @param request                - the {@link HttpServletRequest} to handle
     * @param response               - the {@link HttpServletResponse} to set
     * @param processUUIDFromSession - the process uuid to handle subsequent actions
     * @return true if the process is expired otherwise false
     */
    protected boolean handleIfProcessExpired(final String processUUIDFromSession,
                                             final HttpServletRequest request,
                                             final HttpServletResponse response) {
        // Callers must return without writing the response when this is true, since the message
        // page redirect has already been sent.
        boolean isProcessExpired = processService.isProcessExpired(processUUIDFromSession);
        if (isProcessExpired) {
            // The confirmation link logs the user out rather than returning into the process.
            doRedirectToMessagePage(
                    request,
                    response,
                    MessageController.Message.PROCESS_LINK_EXPIRED,
                    "/j_spring_security_logout"
            );
        }
        return isProcessExpired;
    }

    /**
     * Every message-page redirect in this class goes through this overridable method.
     */
    protected void doRedirectToMessagePage(HttpServletRequest request, HttpServletResponse response, MessageController.Message message, String link) {
        RedirectUtil.redirectToMessagePage(request, response, message, link);
    }

    /**
     * Every forward to a further process step goes through this overridable method.
     */
    protected void doRedirectToNextPage(HttpServletRequest request, HttpServletResponse response, String url) {
        RedirectUtil.redirectToPage(request, response, url);
    }


    /**
     * Provides a way to retrieve the resource path from a request.
     *
     * @param request - the request to get the resource from
     * @return the resource path of
     */
    protected String extractResourcePathFromRequest(final HttpServletRequest request) {
        // Whatever this path is, it is what nextProcessStep receives to locate the current step.
        return RequestUtil.getResourcePath(request, true, true);
    }

}

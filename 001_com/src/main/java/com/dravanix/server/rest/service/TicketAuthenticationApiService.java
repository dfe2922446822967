/*
 * Turns unauthenticated requests into logged-in sessions through one-time authentication tickets.
 * Each endpoint first resolves a secuform, returning 400 with no body if it is absent. When the
 * form requires a captcha, the answer is checked before anything else, and a wrong one returns 400
 * with a message. A ticket key is then created by the process manager and immediately used by the
 * security manager to authenticate the current session. The secuform path logs in a ticket for the
 * form itself and also issues a CSRF token header. The submit-box path logs in the sender of an
 * existing submit ticket.
 */
package com.dravanix.server.rest.service;

import com.dravanix.model.IUser;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.submit.ISubmitManager;
import com.dravanix.server.model.SecuForm;
import com.dravanix.server.rest.ApiService;
import com.dravanix.server.security.csrf.HttpMultiChannelCsrfTokenRepository;
import com.dravanix.server.util.RequestUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import lombok.extern.log4j.Log4j2;

import net.minidev.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Api methods for ticket based authentication
 */
@Controller("ticketAuthenticationApiService")
@RequestMapping("/api/2/ticket")
@Log4j2
public class TicketAuthenticationApiService extends ApiService {
    /**
     * JSON field name under which this controller sends its error messages; the ticket key itself
     * is never placed in a response body.
     */
    public static final String AUTHENTICATION_KEY = "authenticationKey";

    private IProcessManager processManager;
    private ISecuFormManager secuFormManager;
    private ISecurityManager securityManager;
    private ISubmitManager submitManager;
    private HttpMultiChannelCsrfTokenRepository httpMultiChannelCsrfTokenRepository;

    /**
     * GET: create authentication ticket for secuForm user
     *
     * <p>Upon valid captcha, login the user and issue a csrf token.</p>
     * <p>Error scenario: No ticket will be created if the secuform has no sender.</p>
     *
     * @param formIdentifier uuid of the secuform
     * @param kaptcha captcha answer, checked if the secuform requires a captcha
     * @param request current request
     * @param session current session
     * @return response code OK or BAD REQUEST
     */
    @ResponseBody
    @GetMapping("/{secuform}")
    @PreAuthorize("permitAll")
    public ResponseEntity<JSONObject> createAuthenticationTicketForSecuFormUser(@PathVariable("secuform") String formIdentifier,
                                                                                @RequestParam(required = false) String kaptcha,
                                                                                HttpServletRequest request,
                                                                                HttpSession session) {
        SecuForm secuForm = (SecuForm) secuFormManager.getSecuFormByUuid(formIdentifier);
        // An unknown identifier is logged and answered with 400 and no body.
        if (null == secuForm) {
            log.error("Can not find secuform identifier '{}'", formIdentifier);
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }

        // The captcha is checked only when the form requires one; a wrong answer returns 400 with
        // a message before any ticket is created.
        if (secuForm.isHasCaptcha() && !RequestUtil.validateKaptcha(request, kaptcha)) {
            JSONObject obj = new JSONObject();
            obj.put(AUTHENTICATION_KEY, "Captcha is not correct");
            return new ResponseEntity<>(obj, HttpStatus.BAD_REQUEST);
        }

        if (secuForm.getSender() != null) {
            // Only forms with a sender get a ticket. The key is used at once to log this session
            // in, so it never leaves the server.
            String authenticationTicketKey = processManager.createSecuFormSubmissionAuthenticationTicket(secuForm);
            boolean authenticatedByAuthenticationKey = securityManager.authenticateByAuthenticationKey(authenticationTicketKey, session);
            if (!authenticatedByAuthenticationKey) {
                // Login failure is raised as an exception rather than returned as a response code.
                throw new IllegalArgumentException("Authentication failure");
            }

            // issue csrf token
            HttpHeaders headers = httpMultiChannelCsrfTokenRepository.createCsrfTokenHeader(session);

            // A CSRF token is issued only after the session is authenticated, and it travels in
            // the headers. The 200 response has no JSON body.
            return new ResponseEntity<>(headers, HttpStatus.OK);
        } else {
            // A form without a sender still answers 200, with the message in the body under
            // authenticationKey, so callers must inspect the body to tell this case from success.
            JSONObject obj = new JSONObject();
            obj.put(AUTHENTICATION_KEY, "Ticket can not be created");
            return new ResponseEntity<>(obj, HttpStatus.OK);
        }
    }

    /**
     * GET: create authentication ticket for SubmitBoxProcess user
     *
     * <p>Upon valid captcha, login the sender of the submit ticket.</p>
     *
     * @param processId id of the submit ticket
     * @param kaptcha captcha answer, checked if the submitbox secuform requires a captcha
     * @param request current request
     * @param session current session
     * @return response code OK or BAD REQUEST
     */
    @ResponseBody
    @GetMapping("/submitbox/{processId}")
    @PreAuthorize("permitAll")
    public ResponseEntity<JSONObject> createAuthenticationTicketFromSubmitTicket(@PathVariable String processId,
                                                                                 @RequestParam(required = false) String kaptcha,
                                                                                 HttpServletRequest request,
                                                                                 HttpSession session) {
        // The single submit-box form supplies the captcha setting and is passed into ticket
        // creation; if it is missing, the request ends with 400 and no body.
        SecuForm secuForm = (SecuForm) secuFormManager.getSubmitBoxSecuForm();
        if (null == secuForm) {
            log.error("Can not find submitbox secuform");
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }

        if (secuForm.isHasCaptcha() && !RequestUtil.validateKaptcha(request, kaptcha)) {
            JSONObject obj = new JSONObject();
            obj.put(AUTHENTICATION_KEY, "Captcha is not correct");
            return new ResponseEntity<>(obj, HttpStatus.BAD_REQUEST);
        }

        // The session is logged in as the sender of the submit ticket named by processId, not as a
        // form user. Unlike the secuform path, no CSRF header is issued.
        IUser sender = (IUser) submitManager.getSenderFromSubmitTicket(processId);
        String authenticationTicketKey = processManager.createSubmitBoxSubmissionAuthenticationTicket(sender, secuForm);
        boolean authenticatedByAuthenticationKey = securityManager.authenticateByAuthenticationKey(authenticationTicketKey, session);
        if (!authenticatedByAuthenticationKey) {
            throw new IllegalArgumentException("Authentication failure");
        }

        // Success is a bare 200 with neither headers nor body.
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @Autowired
    public void setHttpMultiChannelCsrfTokenRepository(HttpMultiChannelCsrfTokenRepository httpMultiChannelCsrfTokenRepository) {
        this.httpMultiChannelCsrfTokenRepository = httpMultiChannelCsrfTokenRepository;
    }

    @Autowired
    public void setProcessManager(@Qualifier("processManager") IProcessManager processManager) {
        this.processManager = processManager;
    }

    @Autowired
    public void setSecuFormManager(@Qualifier("secuFormManager") ISecuFormManager secuFormManager) {
        this.secuFormManager = secuFormManager;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Autowired
    public void setSubmitManager(@Qualifier("submitManager") ISubmitManager submitManager) {
        this.submitManager = submitManager;
    }

}

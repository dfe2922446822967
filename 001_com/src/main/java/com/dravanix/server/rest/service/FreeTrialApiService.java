/*
 * Serves the free-trial sign-up endpoints under /api/2/freetrial: reading the password rules,
 * checking sign-up data without storing it, and performing the sign-up. Each handler first checks
 * freetrialEnabled and answers 405 when it is off. Sign-up data binds into the nested
 * FreeTrialUser, and the FreeTrialUserValidator installed by initBinder checks it. A successful
 * sign-up creates the account, authenticates it in the caller's session and redirects.
 */
package com.dravanix.server.rest.service;

import static org.springframework.http.HttpStatus.FOUND;
import static org.springframework.http.MediaType.APPLICATION_FORM_URLENCODED_VALUE;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.dravanix.model.IUser;
import com.dravanix.server.manager.freetrial.IFreeTrialManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.webui.validation.freetrial.FreeTrialUserValidator;

import jakarta.servlet.http.HttpSession;

import java.net.URI;
import java.util.Locale;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/2/freetrial")
@Log4j2
public class FreeTrialApiService {

    /**
     * Read from the dravanix.freetrial.enabled property; when false, every handler returns 405
     * before calling any manager.
     */
    @Value("${dravanix.freetrial.enabled}") private boolean freetrialEnabled;

    private FreeTrialUserValidator freeTrialUserValidator;
    private IFreeTrialManager freeTrialManager;
    private ISecurityManager securityManager;

    @GetMapping("/passwordpolicy")
    public ResponseEntity<Map<String, String>> passwordPolicies() {
        if (!freetrialEnabled) return new ResponseEntity<>(HttpStatus.METHOD_NOT_ALLOWED);
        // Map.of rejects null values, so the call throws if the security manager returns no regex
        // for either policy.
        Map<String, String> policies = Map.of(
                "passwordPolicy", securityManager.getPasswordRegex(),
                "secuPassPolicy", securityManager.getSecuPassRegex());
        return new ResponseEntity<>(policies, HttpStatus.OK);
    }

    @PostMapping(value = "/precheck", consumes = APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> checkFreeTrial(@Validated @RequestBody FreeTrialUser freeTrialUser) {
        if (!freetrialEnabled) return new ResponseEntity<>(HttpStatus.METHOD_NOT_ALLOWED);
        // Validation by the initBinder validator runs before this body, so reaching here means the
        // data passed; nothing is stored and the client gets an empty 200.
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @Autowired
    public void setFreeTrialManager(IFreeTrialManager freeTrialManager) {
        this.freeTrialManager = freeTrialManager;
    }

    @Autowired
    public void setFreeTrialUserValidator(FreeTrialUserValidator freeTrialUserValidator) {
        this.freeTrialUserValidator = freeTrialUserValidator;
    }

    /**
     * Not autowired, unlike the other setters; it lets a caller replace the value injected from
     * the property.
     */
    public void setFreetrialEnabled(boolean freetrialEnabled) {
        this.freetrialEnabled = freetrialEnabled;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @PreAuthorize("permitAll")
    @PostMapping(consumes = APPLICATION_FORM_URLENCODED_VALUE)
    public ResponseEntity<Object> signUpForFreeTrial(HttpSession session, @Validated FreeTrialUser freeTrialUser, Locale locale) {

        if (!freetrialEnabled) return new ResponseEntity<>(HttpStatus.METHOD_NOT_ALLOWED);

        // The names travel in a side map; Map.of throws NullPointerException if either name is
        // null.
        IUser user = freeTrialManager.createFreeTrialUser(freeTrialUser.getEmail(), freeTrialUser.getPassword(), locale,
                Map.of(
                        "firstName", freeTrialUser.getFirstName(),
                        "lastName", freeTrialUser.getLastName()
                ));

        // Must follow account creation because it needs the new user; it binds that user's
        // authentication to the caller's HTTP session.
        securityManager.createAuthentication(user, session);

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setLocation(URI.create("/secumails/inbox"));
        // A 302 with a Location header sends the browser on to the inbox page instead of returning
        // a body.
        return new ResponseEntity<>(httpHeaders, FOUND);
    }

    @InitBinder(value = "freeTrialUser")
    public void initBinder(WebDataBinder webDataBinder) {
        // Replaces the binder's validator for the freeTrialUser parameter, so @Validated on both
        // POST handlers runs FreeTrialUserValidator.
        webDataBinder.setValidator(freeTrialUserValidator);
    }

    /**
     * Lombok generates accessors and both constructors; the no-args constructor and setters let
     * Spring fill it from JSON or form fields.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class FreeTrialUser {
        private String firstName;
        private String lastName;
        private String email;
        private String password;
    }
}

/*
 * Handles GET /api/2/secupassx and reports two flags for the logged-in user. The first is whether
 * end-to-end encryption is enabled on their account, and the second is whether a SecuPass exists
 * for their email address. The SecuPass lookup never makes the endpoint fail, because a failed
 * lookup is reported as "no SecuPass."
 */
package com.dravanix.e2ee.domain.secupass.rest;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.dto.rest.SecuPassInfoREST;
import com.dravanix.dto.rest.wrapper.SecuPassInfoRESTWrapper;
import com.dravanix.e2ee.domain.secupass.application.HasSecuPassForUserWithEmailService;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.wrapper.DRAVANIXSecuPassInfoWrapper;
import com.dravanix.server.manager.security.ISecurityManager;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("secuPassXInfoApiService")
@RequestMapping(value = "/api/2/secupassx")
@RequiredArgsConstructor
@Log4j2
public class SecuPassXInfoApiService {

    /**
     * Supplies the current user, whose email is the lookup key and whose E2E flag goes into the
     * response.
     */
    private final ISecurityManager securityManager;

    /**
     * Answers with an Either whose success side is the Boolean existence flag.
     */
    private final HasSecuPassForUserWithEmailService hasSecuPassForUserWithEmailService;

    /**
     * Get Secupass infos for the current user
     *
     * @return a {@link com.dravanix.dto.rest.wrapper.SecuPassInfoRESTWrapper} instance
     */
    @GetMapping
    @PreAuthorize(value = "hasRole('config.group.secupass')")
    public DRAVANIXSecuPassInfoWrapper getSecuPassInfoForLoggedInUser() {
        final IUser currentUser = this.securityManager.findLoggedInUser();
        final Either<?, Boolean> result = this.hasSecuPassForUserWithEmailService.hasSecuPassForUserWithEmail(currentUser.getEmail());
        final boolean hasSecuPass;
        // A failed lookup is logged and read as false instead of being passed on as an error, so
        // the caller still gets a normal response.
        if (Result.hasFailed(result)) {
            log.warn("User does not have a SecuPass.");
            hasSecuPass = false;
        } else {
            // On success the returned Boolean decides the flag as it is.
            hasSecuPass = Result.getSuccess(result);
        }
        // The response pairs the user's own E2E flag with the lookup result. It is built as
        // SecuPassInfoRESTWrapper but returned under the DRAVANIXSecuPassInfoWrapper type.
        return new SecuPassInfoRESTWrapper(new SecuPassInfoREST(currentUser.isE2eEnabled(), hasSecuPass));
    }


}

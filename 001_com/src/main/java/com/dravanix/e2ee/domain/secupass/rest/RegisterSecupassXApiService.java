/*
 * Handles POST /api/2/secupassx/set-secupass for callers with the config.group.secupass role. It
 * registers a client's SecuPass from a wrapped body that may hold a v1 input, a v2 input or both.
 * The presence of each input decides which of two application services runs. A failed Either
 * result is logged and rethrown as a DomainErrorException carrying the failure's error code. A
 * successful call returns nothing.
 */
package com.dravanix.e2ee.domain.secupass.rest;

import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.application.RegisterSecuPassService;
import com.dravanix.e2ee.domain.secupass.application.RegisterSecuPassXService;
import com.dravanix.e2ee.domain.secupass.model.SecuPassError;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;
import lombok.val;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("registerSecupassXApiService")
@RequestMapping(value = "/api/2/secupassx")
@RequiredArgsConstructor
@Log4j2
public class RegisterSecupassXApiService {

    /**
     * Used for every request except the v1-only case, so it receives both inputs exactly as sent,
     * nulls included.
     */
    private final RegisterSecuPassXService registerSecuPassXService;

    /**
     * Used only when the v1 input is present and the v2 input is absent; it takes the three v1 key
     * fields separately.
     */
    private final RegisterSecuPassService registerSecuPassService;

    /**
     * Set SecuPass for the client.
     * Only a v1 input is registered alone; any other combination goes to the combined registration.
     *
     * @param secuPassXInputREST Input REST wrapper object
     */
    @PostMapping(value = "/set-secupass")
    @PreAuthorize(value = "hasRole('config.group.secupass')")
    @Transactional
    public void setSecupassService(@RequestBody final SecuPassXInputRESTWrapper secuPassXInputREST) {

        // The wrapper is expected to carry a secuPassXInput, because it is dereferenced directly;
        // either inner input may be null.
        val secupassxInputRest = secuPassXInputREST.getSecuPassXInput();
        val secuPassInput = secupassxInputRest.getSecuPassInput();
        val secuPassV2Input = secupassxInputRest.getSecuPassV2Input();

        final Either<SecuPassError, ?> result;

        // For example, v1 alone goes to the v1 service, while v1 plus v2, v2 alone, or neither all
        // go to the combined service.
        if (secuPassInput != null && secuPassV2Input == null) {
            result = this.registerSecuPassService.registerSecuPass(secuPassInput.getPublicKey(), secuPassInput.getEncryptedPrivateKey(), secuPassInput.getKeyPairGenerationAlgorithm());
        } else {
            result = this.registerSecuPassXService.registerSecuPasses(secuPassInput, secuPassV2Input);
        }

        // Any failure ends the request through the thrown exception, while success falls through
        // with an empty response body.
        if (Result.hasFailed(result)) {
            log.warn("Registration of Secupass failed.");
            throw new DomainErrorException(Result.getFailure(result).getReason().getErrorCode());
        }

    }

}

/*
 * Handles POST /api/2/secupassx/update-secupass for callers with the config.group.secupass role.
 * The three key fields from the body must all be non-null. They are passed to the update service,
 * whose Either result becomes the HTTP response. A failure returns 400 with the error code as the
 * body. A success returns 200 with the service's value as the body.
 */
package com.dravanix.e2ee.domain.secupass.rest;

import com.dravanix.e2ee.domain.secupass.application.UpdateSecuPassXService;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;
import lombok.val;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("updateSecupassXApiService")
@RequestMapping(value = "/api/2/secupassx")
@RequiredArgsConstructor
@Log4j2
public class UpdateSecupassXApiService {

    private final UpdateSecuPassXService updateSecuPassXService;

    /**
     * Update Secupasses for the client.
     * body parameters are
     * <ul>
     *     <li>encryptedPrivateKeyV2</li>
     *     <li>encryptedPrivateKeyV2Salt</li>
     *     <li>encryptedPrivateKeyV3</li>
     * </ul>
     *
     * @param updateSecuPassXInputREST Input REST wrapper object
     * @return {@link ResponseEntity} object
     */
    @PostMapping(value = "/update-secupass")
    @PreAuthorize(value = "hasRole('config.group.secupass')")
    public ResponseEntity<?> setSecupassService(@RequestBody final UpdateSecuPassXInputREST updateSecuPassXInputREST) {

        val encryptedPrivateKeyV3 = updateSecuPassXInputREST.getEncryptedPrivateKeyV3();
        val encryptedPrivateKeyV2 = updateSecuPassXInputREST.getEncryptedPrivateKeyV2();
        val encryptedPrivateKeyV2Salt = updateSecuPassXInputREST.getEncryptedPrivateKeyV2Salt();


        // If any one field is null, including only the salt, the request gets 400
        // "required.parameter.missing" and the service is never called.
        if (encryptedPrivateKeyV3 == null || encryptedPrivateKeyV2 == null || encryptedPrivateKeyV2Salt == null) {
            return ResponseEntity.badRequest().body("required.parameter.missing");
        }

        // The fold maps the left side to 400 with the reason's error code and the right side to
        // 200 carrying the success value.
        return this.updateSecuPassXService.updateSecuPasses(encryptedPrivateKeyV3, encryptedPrivateKeyV2, encryptedPrivateKeyV2Salt)
                .fold(error -> ResponseEntity.badRequest().body(error.getReason().getErrorCode()), ResponseEntity::ok);
    }

}

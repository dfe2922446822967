/*
 * Checks the licence manager and the licence upload endpoint on a server started without a licence
 * file. The temporary licence is in force, with one account, at most a day left and a fixed set of
 * modules. Uploads are refused without the update password, with a wrong one, and for unsigned or
 * unreadable keys. The refusing test restores the update password and the licence status, since a
 * refused key leaves the status at LICENSE_INVALID.
 */
package com.dravanix.access;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.license.License;
import com.dravanix.license.Module;
import com.dravanix.server.license.LicenseManagerImpl;
import com.dravanix.util.SerializeUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Job 11, the licence: without a licence file the server runs on the temporary licence, and no
 * unsigned licence replaces it.
 */
class LicenseJobTest extends AbstractApplicationTest {

    private static final String UPDATE_PASSWORD = "dravanix.license.update.password";

    @Autowired
    private LicenseManagerImpl licenseManager;

    @Autowired
    private IConfigManager configManager;

    @Test
    void withoutALicenceFileTheServerRunsOnTheOneDayTemporaryLicence() {
        License license = licenseManager.getLicense();

        assertThat(licenseManager.isLicenseTemporary()).isTrue();
        assertThat(licenseManager.getLicenseStatus()).isEqualTo("LICENSE_OK");
        assertThat(license.getMaxAccounts()).isEqualTo(1);
        // The time left must lie between one hour and one day, which allows for the time the
        // server has already run.
        assertThat(license.getEvaluationEndDate().getTime() - System.currentTimeMillis())
                .isBetween(TimeUnit.HOURS.toMillis(1), TimeUnit.DAYS.toMillis(1));
        // The enterprise UI module is not among these, so it reports as disabled.
        assertThat(license.getModules()).containsOnlyKeys("config.group.ldap", "config.group.remoting", "config.group.secupass",
                "config.group.datarooms", "config.group.reporting", "config.group.secuforms");
        assertThat(licenseManager.hasModuleEnabled("config.group.enterprise.ui")).isFalse();
    }

    @Test
    void withoutAnUpdatePasswordNoLicenceCanBeUploaded() {
        Session session = new Session();

        // The update password is empty, so even an empty password in the upload is refused with
        // 403, and reading the licence needs a login.
        assertThat(configManager.findValueString(UPDATE_PASSWORD)).isEmpty();
        assertThat(session.post("/api/2/license/set", Map.of("licenseKey", "x", "password", ""), String.class).getStatusCode())
                .isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(session.get("/api/2/license", String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    @Test
    void aWrongUpdatePasswordOrAnUnsignedOrGarbledLicenceIsRefusedAndTheTemporaryLicenceStays() {
        License previous = licenseManager.getLicense();
        String previousStatus = licenseManager.getLicenseStatus();
        String previousPassword = configManager.findValueString(UPDATE_PASSWORD);
        String updatePassword = "Upd4te!" + UUID.randomUUID();
        // A licence built locally and never signed, with the enterprise UI module and large
        // counts, to show that uploading it unlocks nothing.
        License unsigned = new License("unsigned", null, "Enterprise", "c", "c", "o", "", 1000, -1L, 100, 100, 100, 100, 100,
                Set.of(new Module("config.group.enterprise.ui")));
        // A unique update password is set so that the correct password cannot be guessed by
        // accident.
        configManager.saveValue(UPDATE_PASSWORD, updatePassword);
        try {
            Session session = new Session();
            // Serialized and Base64-encoded, so it arrives as a well-formed key.
            String unsignedLicence = SerializeUtil.toBase64(SerializeUtil.toByteArray(unsigned));
            assertThat(session.post("/api/2/license/set", Map.of("licenseKey", unsignedLicence, "password", "wrong"), String.class)
                    .getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
            // A wrong password answers 403 and leaves the licence status as it was.
            assertThat(licenseManager.getLicenseStatus()).isEqualTo(previousStatus);
            // Three bad keys: the unsigned licence, three Base64-encoded bytes that form no
            // licence, and text that is not Base64.
            for (String licenseKey : List.of(unsignedLicence,
                    SerializeUtil.toBase64(new byte[] { 1, 2, 3 }), "no licence")) {
                ResponseEntity<String> response = session.post("/api/2/license/set",
                        Map.of("licenseKey", licenseKey, "password", updatePassword), String.class);

                assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
                // Each key answers 400 and the same licence object stays in force, but the status
                // turns to LICENSE_INVALID.
                assertThat(licenseManager.getLicense()).isSameAs(previous);
                assertThat(licenseManager.getLicenseStatus()).isEqualTo("LICENSE_INVALID");
            }
        } finally {
            configManager.saveValue(UPDATE_PASSWORD, previousPassword);
            // The status is set back directly, because the refused keys changed it.
            licenseManager.setLicenseStatus(previousStatus);
        }
    }
}

/*
 * Builds the Amplitude settings for either one user or the whole instance. Both public entry
 * points only decide the enabled flag. They then share one private builder that reads the API key
 * and URL, turns a blank value into a PipError, lowercases the environment name and adds the
 * license customer id as a group property. Configuration and license are read on every call;
 * nothing is cached here.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.success;
import static com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.PipDomainErrorCode.AMPLITUDE_API_KEY_IS_BLANK;
import static com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.PipDomainErrorCode.AMPLITUDE_URL_IS_BLANK;

import com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure.RetrieveAmplitudeConfig;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure.RetrievePipEnabledInformation;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.PipDomainError;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.PipError;
import com.dravanix.server.license.ILicenseManager;

import io.vavr.control.Either;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
public class PipConfigurationPropertiesService {

    private final RetrieveAmplitudeConfig retrieveAmplitudeConfig;
    private final RetrievePipEnabledInformation retrievePipEnabledInformation;
    private final ILicenseManager licenseManager;

    /**
     * The flag comes from the per-user lookup, keyed by the UUID's string form, so userUuid must
     * be non-null because toString is called on it.
     */
    public Either<PipError, PipConfigurationProperties> getPipConfigurationProperties(UUID userUuid) {
        return getPipConfigurationPropertiesWithActivationFlag(
                retrievePipEnabledInformation.isPipEnabledRespectingInstanceSetting(userUuid.toString()));
    }

    /**
     * No user is involved; the flag comes from the instance-wide setting alone.
     */
    public Either<PipError, PipConfigurationProperties> getPipConfigurationSystemDefaultProperties() {
        return getPipConfigurationPropertiesWithActivationFlag(retrievePipEnabledInformation.isPipEnabledForInstance());
    }

    private Either<PipError, PipConfigurationProperties> getPipConfigurationPropertiesWithActivationFlag(boolean pipEnabled) {
        var amplitudeApiKey = retrieveAmplitudeConfig.getAmplitudeApiKey();
        // The key is checked before the URL, so when both are blank only
        // AMPLITUDE_API_KEY_IS_BLANK is reported. Both getters must return non-null strings
        // because isBlank is called on them directly.
        if (amplitudeApiKey.isBlank()) {
            return fail(PipDomainError.from(AMPLITUDE_API_KEY_IS_BLANK));
        }

        var amplitudeUrl = retrieveAmplitudeConfig.getAmplitudeUrl();
        if (amplitudeUrl.isBlank()) {
            return fail(PipDomainError.from(AMPLITUDE_URL_IS_BLANK));
        }

        // The environment's string form is lowercased, so a toString of "ABC" becomes "abc";
        // toLowerCase without a locale uses the JVM default.
        return success(PipConfigurationProperties.from(retrieveAmplitudeConfig.getAmplitudeEnvironment().toString().toLowerCase(),
                amplitudeApiKey, amplitudeUrl, pipEnabled, List.of(
                        PipGroupProperty.from("customer_id", licenseManager.getLicense().getCustomerId()))));
    }
}

package com.dravanix.datarooms;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipConfigurationPropertiesService;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.PipDomainErrorCode;

/**
 * Job 34 below the login gate: the PIP configuration that GraphQL hands to a user. This server has no Amplitude
 * API key (none is set in the environment), so no configuration is handed out and the error names the reason.
 */
class PipConfigurationTest extends AbstractDataroomTest {

    @Autowired
    PipConfigurationPropertiesService pipConfigurationPropertiesService;

    @Test
    void withoutAnAmplitudeApiKeyNoConfigurationIsHandedOut() {
        var user = user("pip");

        var configuration = pipConfigurationPropertiesService.getPipConfigurationProperties(user.getId().getId());

        assertThat(Result.getFailure(configuration).getReason()).isEqualTo(PipDomainErrorCode.AMPLITUDE_API_KEY_IS_BLANK);
        assertThat(Result.getFailure(pipConfigurationPropertiesService.getPipConfigurationSystemDefaultProperties()).getReason())
                .isEqualTo(PipDomainErrorCode.AMPLITUDE_API_KEY_IS_BLANK);
    }
}

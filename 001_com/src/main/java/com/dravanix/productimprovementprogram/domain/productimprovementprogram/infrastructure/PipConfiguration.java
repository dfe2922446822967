/*
 * Spring configuration that sets up the shared Amplitude and Ampli instances from retrieved
 * settings and exposes an AmplitudeClient as the PipClient bean. The API key, server URL and
 * environment are read once, when the bean is created.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.Amplitude;
import com.amplitude.ampli.Ampli;
import com.amplitude.ampli.LoadClientOptions;
import com.amplitude.ampli.LoadOptions;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.server.license.ILicenseManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration
public class PipConfiguration {
  @Bean
  // Makes sure the licenseInitializer bean is created before this one
  @DependsOn(value = {"licenseInitializer"})
  PipClient pipClient(
          final ILicenseManager licenseManager,
          final RetrieveAmplitudeConfig retrieveAmplitudeConfig,
          final RetrievePipEnabledInformation retrievePipEnabledInformation) {

    final Amplitude amplitude = Amplitude.getInstance();
    final Ampli ampli = Ampli.getInstance();
    // Both objects come from getInstance, so this init and server URL apply to that shared
    // instance wherever it is used.
    amplitude.init(retrieveAmplitudeConfig.getAmplitudeApiKey());
    amplitude.setServerUrl(retrieveAmplitudeConfig.getAmplitudeUrl());
    // Loading Ampli with this same configured instance makes ampli.track and getClient use the key
    // and server URL set just above.
    ampli.load(
        new LoadOptions()
            .setEnvironment(retrieveAmplitudeConfig.getAmplitudeEnvironment())
            .setClient(new LoadClientOptions().setInstance(amplitude)));
    return new AmplitudeClient(ampli, licenseManager, retrievePipEnabledInformation);
  }
}

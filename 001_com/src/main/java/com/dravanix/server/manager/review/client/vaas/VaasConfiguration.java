/*
 * Spring configuration that builds the single IVaas bean used for scanning. It reads the timeout,
 * the scan URL, the token URL and the client credentials from properties. It combines a
 * client-credentials authenticator with a VaasConfig into a DravanixVaas.
 */
package com.dravanix.server.manager.review.client.vaas;

import com.dravanix.server.manager.review.IVaas;

import de.gdata.vaas.VaasConfig;
import de.gdata.vaas.authentication.ClientCredentialsGrantAuthenticator;
import de.gdata.vaas.authentication.IAuthenticator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Builds the VaaS client from the dravanix.reviewing.provider.vaas properties.
 */
@Configuration
public class VaasConfiguration {
	/**
	 * Given in seconds and converted to milliseconds for VaasConfig, so a value of 30 becomes
	 * 30000.
	 */
	@Value("${dravanix.reviewing.provider.vaas.timeout}")
	private int timeoutInSeconds;

	@Value("${dravanix.reviewing.provider.vaas.url}")
	private String vaasaUrl;

	/**
	 * Endpoint that the authenticator uses to exchange the client id and secret for access tokens.
	 */
	@Value("${dravanix.reviewing.provider.vaas.token.url}")
	private String vaasTokenUrl;

	@Value("${dravanix.reviewing.provider.vaas.clientid}")
	private String vaasClientId;

	@Value("${dravanix.reviewing.provider.vaas.clientsecret}")
	private String vaasClientSecret;

	/**
	 * Registered only when dravanix.stage is production or unset. Other stages get no IVaas bean from
	 * here.
	 */
	@Bean
	@ConditionalOnProperty(value = "dravanix.stage", havingValue = "production", matchIfMissing = true)
	public IVaas vaasClient() throws URISyntaxException {
		// A malformed token URL makes new URI throw URISyntaxException, so bean creation fails at
		// startup.
		final IAuthenticator authenticator = new ClientCredentialsGrantAuthenticator(this.vaasClientId, this.vaasClientSecret, new URI(this.vaasTokenUrl));
		// The same failure applies to a malformed scan URL. Only the timeout is converted; the URL
		// is used as given.
		final VaasConfig config = new VaasConfig(TimeUnit.SECONDS.toMillis(this.timeoutInSeconds), new URI(this.vaasaUrl));

		return new DravanixVaas(config, authenticator);
	}
}

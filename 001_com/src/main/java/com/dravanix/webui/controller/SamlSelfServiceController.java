/*
 * REST endpoints for the admin SAML self-service page. They report the state of the relying-party
 * and asserting-party certificates. They can also generate, download or remove the relying-party
 * key pair and certificate. Each endpoint calls SamlCredentialAdministration, which returns
 * certificates as an Either of SamlDomainErrorCode or X509Certificate. The private helpers turn
 * that result into display strings.
 */
package com.dravanix.webui.controller;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.security.domain.saml.application.SamlCredentialAdministration;
import com.dravanix.server.security.domain.saml.infrastructure.SamlSelfServiceException;
import com.dravanix.server.security.domain.saml.model.SamlDomainErrorCode;

import io.vavr.control.Either;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Log4j2
@RequestMapping("/webui/admin/samlSelfService")
@RestController
public class SamlSelfServiceController {

	// ErrorMessages
	private static final String CERTIFICATE_NOT_AVAILABLE = "Certificate not available!";
	private static final String CERTIFICATE_EXPIRED = "Certificate expired!";
	/**
	 * Supplied through the constructor, and the only collaborator used by every endpoint.
	 */
	private final SamlCredentialAdministration samlCredentialAdministration;

	public SamlSelfServiceController(final SamlCredentialAdministration samlCredentialAdministration) {
		this.samlCredentialAdministration = samlCredentialAdministration;
	}

	/**
	 * Builds a four-entry map for the page. The relying party gets a boolean availability flag,
	 * while the asserting party gets its subject text. Both parties get a validity string.
	 */
	@GetMapping(value = "/certificateDetails")
	public Map<String, Object> certificateDetails() {
		final Map<String, Object> singleSignOnDetails = new HashMap<>();

		final Either<SamlDomainErrorCode, X509Certificate> relyingPartyCertificate = samlCredentialAdministration.retrieveRelyingPartyCertificate();
		singleSignOnDetails.put("isRelyingPartyCertificateAvailable", Result.hasSucceeded(relyingPartyCertificate));
		singleSignOnDetails.put("relyingPartyCertificateValidityInterval", getCertificateValidityInfo(relyingPartyCertificate));

		final Either<SamlDomainErrorCode, X509Certificate> assertingPartyCertificate = samlCredentialAdministration.retrieveAssertingPartyCertificate();
		// A missing asserting-party certificate is logged twice, once here and once by the
		// validity helper on the next line.
		singleSignOnDetails.put("assertingPartyCertificateInfo", getCertificateInfo(assertingPartyCertificate));
		singleSignOnDetails.put("assertingPartyCertificateValidityInterval", getCertificateValidityInfo(assertingPartyCertificate));

		return singleSignOnDetails;
	}


	@PostMapping(value = "/generateRpKeypairAndCertificate")
	@ResponseStatus(value = HttpStatus.OK)
	public void generateRelyingPartyKeypairAndCertificate() {
		samlCredentialAdministration.generateRelyingPartySamlCredentialsAndPersist();
	}

	@GetMapping(value = "/downloadRpCertificate")
	public void downloadRelyingPartyCertificate(final HttpServletResponse response) {
		final Either<SamlDomainErrorCode, X509Certificate> relyingPartyCertificate = samlCredentialAdministration.retrieveRelyingPartyCertificate();
		try {
			// If the certificate cannot be retrieved, nothing is written and the request ends with
			// no body.
			if (Result.hasSucceeded(relyingPartyCertificate)) {
				final X509Certificate certificate = relyingPartyCertificate.get();
				final String certificateFileName = getCertificateFileName(certificate);
				// Headers are set before writing the DER-encoded bytes so the browser saves the
				// file under the derived name.
				response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
				response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + certificateFileName);

				final byte[] certificateData = certificate.getEncoded();
				response.getOutputStream().write(certificateData);
			}
		} catch (IOException | CertificateEncodingException e) {
			throw new SamlSelfServiceException("Could not download the saml secutransfer certificate!", e);
		}
	}

	@PostMapping(value = "/removeRpKeypairAndCertificate")
	@ResponseStatus(value = HttpStatus.OK)
	public void removeRelyingPartyKeyPairAndCertificate() {
		samlCredentialAdministration.removeRelyingPartyCredentials();
	}

	/**
	 * Returns the subject's toString form for display, or the "not available" text after logging
	 * the error code.
	 */
	private static String getCertificateInfo(final Either<SamlDomainErrorCode, X509Certificate> certificateOrError) {
		if (Result.hasFailed(certificateOrError)) {
			log.error(Result.getFailure(certificateOrError));
			return CERTIFICATE_NOT_AVAILABLE;
		}
		final X509Certificate x509Certificate = Result.getSuccess(certificateOrError);
		return x509Certificate.getSubjectX500Principal().toString();
	}


	/**
	 * Gives one of three results: the "not available" text when retrieval failed, the "expired"
	 * text once the current time is after notAfter, or "notBefore - notAfter" using Date.toString
	 * for both.
	 */
	private static String getCertificateValidityInfo(final Either<SamlDomainErrorCode, X509Certificate> certificateOrError) {
		if (Result.hasFailed(certificateOrError)) {
			log.error(Result.getFailure(certificateOrError));
			return CERTIFICATE_NOT_AVAILABLE;
		}

		final Instant now = Instant.now();
		final X509Certificate x509Certificate = Result.getSuccess(certificateOrError);
		// A certificate that is not yet valid, with the current time before notBefore, still falls
		// through to the interval string.
		if (now.isAfter(x509Certificate.getNotAfter().toInstant())) {
			return CERTIFICATE_EXPIRED;
		}

		return String.join(" - ", x509Certificate.getNotBefore().toString(), x509Certificate.getNotAfter().toString());
	}

	/**
	 * Derives the download name from the RFC 2253 subject name. Only a leading "CN=" is removed,
	 * so "CN=sp,O=Org" becomes "sp,O=Org.cer". A subject that starts with another attribute keeps
	 * its full text.
	 */
	private static String getCertificateFileName(final X509Certificate certificate) {
		String certificateName = certificate.getSubjectX500Principal().getName();
		final String cnPrefix = "CN=";
		if (certificateName.startsWith(cnPrefix)) {
			certificateName = certificateName.substring(cnPrefix.length());
		}
		return certificateName + ".cer";
	}
}

/*
 * Parses multipart requests through Spring's MultipartFilter, forcing UTF-8 for the request body.
 * When an upload service is present, any failure during that step is handed to the service to
 * write an error response. Otherwise the failure propagates. Non-multipart requests go straight
 * down the chain, and requests whose servlet path starts with the configured prefix bypass the
 * filter entirely. The two protected parent* methods only forward to superclass behaviour, so each
 * can be overridden separately.
 */
package com.dravanix.server.filter;

import com.dravanix.dataroom.domain.filecontent.application.FileContentMultipartUploadService;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.support.MultipartFilter;

@RequiredArgsConstructor
public class CustomMultipartFilter extends MultipartFilter {
	private final String ignorePathStartingWith;
	private final Optional<FileContentMultipartUploadService> fileContentMultipartUploader;

	@Override
	protected void doFilterInternal(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain) throws ServletException, IOException {
		if (parentLookupResolver().isMultipart(request)) {
			// The encoding has to be set before the parent resolves the multipart parts, otherwise
			// field values are decoded with the container default.
			request.setCharacterEncoding(StandardCharsets.UTF_8.name());
			try {
				parentDoFilterInternal(request, response, filterChain);
			} catch (final Exception e) {
				if (fileContentMultipartUploader.isPresent()) {
					fileContentMultipartUploader.get().communicateError(response, e);
				} else {
					// Rethrowing a caught Exception compiles because the try block throws only
					// ServletException, IOException or unchecked exceptions.
					throw e;
				}
			}
		} else {
			filterChain.doFilter(request, response);
		}
	}

	protected MultipartResolver parentLookupResolver() {
		return lookupMultipartResolver();
	}

	protected void parentDoFilterInternal(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain) throws ServletException, IOException {
		super.doFilterInternal(request, response, filterChain);
	}

	@Override
	protected boolean shouldNotFilter(final HttpServletRequest request) throws ServletException {
		// This is a plain string prefix test: with prefix "/api", both "/api/x" and "/apix" skip
		// the filter.
		return request.getServletPath().startsWith(ignorePathStartingWith);
	}
}

package com.dravanix.dto.rest;

import com.dravanix.exception.IMetadataHoldingException;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The error part of an API body. error is a short code (for a caught exception its simple class
 * name), message a readable text, metadata details such as the field errors of a validation.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ErrorREST {

	/**
	 * Identifies the log entry of an unexpected error.
	 */
	private String uuid;

	/**
	 * The request URI the error occurred on.
	 */
	private String uri;

	private String error;

	private String message;

	private Map<String, String> metadata;

	/**
	 * Describes the given exception. Exceptions that hold metadata (e.g. the field errors of a
	 * ValidationException) pass it on.
	 */
	public ErrorREST(final String uuid, final String uri, final Exception exception) {
		this.uuid = uuid;
		this.uri = uri;
		this.error = exception.getClass().getSimpleName();
		this.message = exception.getMessage();
		if (exception instanceof IMetadataHoldingException metadataHoldingException) {
			this.metadata = metadataHoldingException.getMetadata();
		}
	}

}

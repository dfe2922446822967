/*
 * Unchecked exception that collects error messages grouped by title and hands them out as
 * metadata, one string per title. Errors come in through the constructor or the addError methods.
 * getMetadata then joins each title's list, keeping a lone message as is and turning several into
 * a JSON array.
 */
package com.dravanix.exception;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.map.LRUMap;
import org.apache.commons.lang3.StringUtils;

public class ValidationException extends RuntimeException implements IMetadataHoldingException {
	private static final long serialVersionUID = 1038341438374413015L;
	/**
	 * LRUMap holds at most 500 titles; adding another evicts the least recently used title
	 * together with its messages.
	 */
	private final Map<String, List<String>> errors = new LRUMap<>(500);
	private final ObjectMapper objectMapper = new ObjectMapper();

	public ValidationException(final String message) {
		super(message);
	}

	public ValidationException(final String message, final String errorTitle, final String errorMsg) {
		super(message);
		addError(errorTitle, errorMsg);
	}

	protected void addError(final String title, final String errorMsg) {
		// Creates the list on a title's first use, so every stored list has at least one entry and
		// asString never sees an empty list.
		errors.computeIfAbsent(title, s -> new ArrayList<>());
		errors.get(title).add(errorMsg);
	}

	/**
	 * Stores the number as text, e.g. 42 becomes "42".
	 */
	public void addError(final String title, final long errorMsg) {
		addError(title, String.valueOf(errorMsg));
	}

	public void addFieldError(final String field, final String errorMsg) {
		// Null or empty field names are skipped, and their message is dropped silently.
		if (StringUtils.isNotEmpty(field)) {
			this.addError(field, errorMsg);
		}
	}

	// A single message is returned as is, several as a JSON array
	private String asString(final List<String> listOfStrings) {
		try {
			if (listOfStrings.size() == 1) {
				return listOfStrings.get(0);
			}
			return objectMapper.writeValueAsString(listOfStrings);
		} catch (final JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}


	@Override
	public Map<String, String> getMetadata() {
		// For example, title "name" with messages a and b yields the JSON text ["a","b"], while a
		// single message a stays plain a.
		return errors.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> asString(entry.getValue())));
	}
}

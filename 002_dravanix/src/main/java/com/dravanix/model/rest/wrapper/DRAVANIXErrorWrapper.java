package com.dravanix.model.rest.wrapper;

import com.dravanix.dto.rest.ErrorREST;

import java.util.Map;

/**
 * Base of every API request and response body: besides its payload a body can carry an error
 * and string meta information (e.g. a count).
 */
public interface DRAVANIXErrorWrapper {

	public ErrorREST getError();

	public void setError(ErrorREST error);

	public Map<String, String> getMeta();

	public void addMeta(String key, String value);

}

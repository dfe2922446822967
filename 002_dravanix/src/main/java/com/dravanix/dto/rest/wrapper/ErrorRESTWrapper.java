package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.ErrorREST;
import com.dravanix.model.rest.wrapper.DRAVANIXErrorWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Base of every API body. The error stays null on success; meta collects additional string
 * values in the order they are added.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ErrorRESTWrapper implements DRAVANIXErrorWrapper {

	private ErrorREST error;

	private Map<String, String> meta = new LinkedHashMap<>();

	public ErrorRESTWrapper(final ErrorREST error) {
		this.error = error;
	}

	/**
	 * A key added twice keeps the last value.
	 */
	@Override
	public void addMeta(final String key, final String value) {
		this.meta.put(key, value);
	}

}

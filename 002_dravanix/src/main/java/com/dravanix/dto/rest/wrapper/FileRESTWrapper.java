/*
 * Carries one file in an API body with the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.wrapper.DRAVANIXFileWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class FileRESTWrapper extends ErrorRESTWrapper implements DRAVANIXFileWrapper {

	/**
	 * Interface-typed. toString prints only this field, not the inherited error or meta.
	 */
	@Getter
	@Setter
	private DRAVANIXFile file;
}

/*
 * Wraps one segment in an API body with the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXSegment;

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
public class SegmentRESTWrapper extends ErrorRESTWrapper {

	/**
	 * Null until set. toString prints only this field.
	 */
	@Getter
	@Setter
	private DRAVANIXSegment segment;
}

/*
 * Main body element holding a label-to-value map of TextFields; from rejects a null map through
 * Lombok but accepts an empty one.
 */
package com.dravanix.notification.domain.template.model;

import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DetailsMap implements MainBodyElement {
	@NonNull
	Map<TextField, TextField> details;

	public static DetailsMap from(Map<TextField, TextField> data) {
		return new DetailsMap(data);
	}
}

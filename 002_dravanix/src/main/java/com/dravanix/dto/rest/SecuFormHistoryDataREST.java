package com.dravanix.dto.rest;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * One revision of a SecuForm: what kind of change it was (ADD, MOD or DEL), when (epoch millis),
 * who made it and which properties changed.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class SecuFormHistoryDataREST {

	private String eventType;

	private long date;

	private String editedBy;

	private List<PropertyChangeREST> changes = new ArrayList<>();

	/**
	 * A changed property: its name, the values before and after, and the part of the form it
	 * belongs to (SECUFORM, CUSTOM_FIELD, PROCESS_PAGE, TRANSLATION or RECIPIENT).
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	@EqualsAndHashCode
	@ToString
	public static class PropertyChangeREST {

		private String changedField;

		private String oldValue;

		private String newValue;

		private String changedClass;

	}

}

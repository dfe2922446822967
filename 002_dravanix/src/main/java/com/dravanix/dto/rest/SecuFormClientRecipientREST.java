package com.dravanix.dto.rest;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A recipient as the client of a SecuForm shows it: a display name and the addresses behind it.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class SecuFormClientRecipientREST {

	private String displayName;

	/**
	 * A user recipient has its own address here, a group recipient the addresses of its members.
	 */
	private List<String> eMails;

}

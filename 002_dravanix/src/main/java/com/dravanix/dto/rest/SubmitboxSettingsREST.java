package com.dravanix.dto.rest;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Settings that apply to the submit box of the logged-in user. allowChangeEnabled tells whether the
 * user may change the box; null when the setting is not configured.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class SubmitboxSettingsREST {

	private Boolean allowChangeEnabled;

}

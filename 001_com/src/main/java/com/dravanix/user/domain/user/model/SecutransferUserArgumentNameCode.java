package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.ArgumentNameCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
enum SecutransferUserArgumentNameCode implements ArgumentNameCode {
	/**
	 * Name codes identify which argument of the user model a validation error refers to.
	 */
	EMAIL("email"),
	FIRST_NAME("first.name"),
	LAST_NAME("last.name"),
	PASSWORD("password");

	private final String nameCode;
}

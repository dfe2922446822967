package com.dravanix.dto.rest;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A submit box: the upload box of a user (recipientUuid) that others can send files into.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SubmitboxREST extends ObjectREST {

	private static final long serialVersionUID = 7392043587123649813L;

	private String name;

	private String title;

	private String description;

	private String welcomeMessage;

	private String recipientUuid;

	/**
	 * Appended to the name in the box's URL when URLs are randomized.
	 */
	private String randomUrlPart;

	private boolean enabled;

	/**
	 * Bytes that may be submitted; null when the global quota applies.
	 */
	private Long submitBoxQuota;

}

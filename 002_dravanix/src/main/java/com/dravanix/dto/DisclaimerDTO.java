package com.dravanix.dto;

import com.dravanix.model.IDisclaimer;
import com.dravanix.model.IDisclaimerAcceptedDescriptor.DisclaimerType;
import com.dravanix.model.IUser;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A disclaimer shown to a user. An empty DTO means no disclaimer has to be accepted.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class DisclaimerDTO extends BaseDTO implements IDisclaimer {

	private static final long serialVersionUID = 6338217630853201412L;

	/**
	 * The user the disclaimer is shown to; null for anonymous users.
	 */
	private IUser user;

	private String disclaimerText;

	private String disclaimerHash;

	private DisclaimerType disclaimerType;

	private String language;

	/**
	 * Point in time the disclaimer was accepted, 0 while it is not accepted.
	 */
	private long acceptedDate;
}

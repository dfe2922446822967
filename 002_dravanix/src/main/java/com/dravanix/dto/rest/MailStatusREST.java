package com.dravanix.dto.rest;

import com.dravanix.model.IShare;
import com.dravanix.model.rest.DRAVANIXMailStatus;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The logged-in user's membership on a mail. access tells whether the user may open the mail
 * now; when not, accessDeniedReason tells why.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MailStatusREST extends ObjectREST implements DRAVANIXMailStatus {

	private static final long serialVersionUID = -4489327750116623214L;

	private int state;

	private long stateChangedTimestamp;

	private boolean access;

	private IShare.AccessDeniedReason accessDeniedReason;

}

package com.dravanix.dto.rest;

import com.dravanix.dto.UserGroupDTO;
import com.dravanix.model.rest.DRAVANIXSecuFormRecipient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A recipient of a SecuForm: a user or a user group. e2eEnabled tells whether end-to-end
 * encrypted submissions can be delivered to it.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SecuFormRecipientREST extends ObjectREST implements DRAVANIXSecuFormRecipient {

	private static final long serialVersionUID = -2410836402284531763L;

	private UserREST user;

	private UserGroupDTO group;

	private boolean e2eEnabled;

}

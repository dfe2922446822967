package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.SendDarCodeViaDataroomREST;
import com.dravanix.model.rest.wrapper.DRAVANIXDataroomInviteWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Request body that sends a DAR code to a user invited to a data room before it signs up.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class SendDarCodeViaDataroomRESTWrapper extends BaseSendDarCodeRESTWrapper implements DRAVANIXDataroomInviteWrapper {

	@Getter
	@Setter
	private SendDarCodeViaDataroomREST command;
}

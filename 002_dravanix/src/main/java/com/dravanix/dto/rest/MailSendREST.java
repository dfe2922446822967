package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXMailSend;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Options for sending a registered mail. Unset, notifications are sent.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class MailSendREST implements DRAVANIXMailSend {

	private boolean suppressNotification;

}

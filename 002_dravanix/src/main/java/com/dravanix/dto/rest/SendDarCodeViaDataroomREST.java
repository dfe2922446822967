/*
 * Extends the base send request with dataroom target fields; generated equality consults the
 * superclass first.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXDataroomInvite;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok's all-args constructor takes only the three fields declared here, so inherited fields
 * must be set through setters.
 */
@EqualsAndHashCode(callSuper = true)
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class SendDarCodeViaDataroomREST extends BaseSendDarCodeREST implements DRAVANIXDataroomInvite {

    private String dataroomInviteProcessTicketId;

    private String dataroomId;

    private String address;
}

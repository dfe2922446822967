package com.dravanix.model.rest;

/**
 * The address of an invited user together with the invite process ticket and its data room.
 */
public interface DRAVANIXDataroomInvite extends DRAVANIXAddress {

	public String getDataroomInviteProcessTicketId();

	public String getDataroomId();

}

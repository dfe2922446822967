package com.dravanix.state.domain.license.model;

/**
 * Port to the licence state of the server.
 */
public interface Licenses {

    /** True while more users hold a SecuRooms licence than the licence allows. */
    boolean isMaxLicensedSecuRoomsUsersExceeded();
}

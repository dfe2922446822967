package com.dravanix.state.domain.license.infrastructure;

/**
 * Annotated methods may impact the number of active SecuRooms licensed users
 */
public @interface MaxLicensedSecuRoomsUsersRelevant {}

package com.dravanix.model;

/**
 * A role (granted authority) of user groups.
 *
 * The constants name every role; a role's dependencies (roles and modules a group must have as well) and
 * dependents are read by reflection from DEPENDENCIES_<name> and DEPENDENTS_<name>, name without the prefix.
 */
public interface IRole extends IEntity {

    // --Attributes-------------------------------------------------------------

    /**
     * Prefix of all role names.
     */
    String PREFIX = "ROLE_";

    String ROOT = "ROLE_ROOT";

    String ADMIN = "ROLE_ADMIN";

    String USER_ADMIN = "ROLE_USER_ADMIN";

    String UI_USER = "ROLE_UI_USER";

    String ANONYMOUS = "ROLE_ANONYMOUS";

    String SENDER = "ROLE_SENDER";

    String SENDER_EXTERNAL = "ROLE_SENDER_EXTERNAL";

    String RECEIVER = "ROLE_RECEIVER";

    String RECEIVER_ANONYMOUS = "ROLE_RECEIVER_ANONYMOUS";

    String SUBMITTER = "ROLE_SUBMITTER";

    String SUBMITBOX_OWNER = "ROLE_SUBMITBOX_OWNER";

    String OUTLOOK = "ROLE_OUTLOOK";

    String SECUFORMS = "ROLE_SECUFORMS";

    String SHARES_CAN_CREATE = "ROLE_SHARES_CAN_CREATE";

    String SHARES_CAN_INVITE = "ROLE_SHARES_CAN_INVITE";

    String SHARES_CAN_WRITE = "ROLE_SHARES_CAN_WRITE";

    String SECUROOMS_USER = "ROLE_SECUROOMS_USER";

    String SECUROOMS_CREATOR = "ROLE_SECUROOMS_CREATOR";

    String SECUROOMS_SHARER = "ROLE_SECUROOMS_SHARER";

    String SECUFLOWS_ACCESS = "ROLE_SECUFLOWS_ACCESS";

    /**
     * Roles that make a group (and its users) licensed.
     */
    String[] LICENSED_ROLES = { SENDER_EXTERNAL, SUBMITBOX_OWNER, OUTLOOK, SECUFORMS };

    /**
     * Roles that need a SecuRooms license.
     */
    String[] SECUROOMS_LICENSED_ROLES = { SECUROOMS_CREATOR, SECUROOMS_SHARER };

    /**
     * Roles an administrator can grant to or take from a user group.
     */
    String[] CUSTOMIZABLE_ROLES = { UI_USER, SENDER, RECEIVER, SUBMITTER, ADMIN, USER_ADMIN, SENDER_EXTERNAL,
            SUBMITBOX_OWNER, OUTLOOK, SECUFORMS, SHARES_CAN_CREATE, SHARES_CAN_INVITE, SHARES_CAN_WRITE,
            SECUROOMS_USER, SECUROOMS_CREATOR, SECUROOMS_SHARER, SECUFLOWS_ACCESS };

    String[] DEPENDENCIES_SUBMITBOX_OWNER = { "config.group.submitbox" };

    String[] DEPENDENCIES_OUTLOOK = { "config.group.remoting" };

    String[] DEPENDENCIES_SECUFORMS = { "config.group.secuforms" };

    String[] DEPENDENCIES_SECUROOMS_USER = { "config.group.datarooms" };

    String[] DEPENDENCIES_SECUROOMS_CREATOR = { SECUROOMS_USER };

    String[] DEPENDENCIES_SECUROOMS_SHARER = { SECUROOMS_USER };

    String[] DEPENDENTS_SECUROOMS_USER = { SECUROOMS_CREATOR, SECUROOMS_SHARER };

    // --Methods----------------------------------------------------------------

    String getName();

    boolean isLicensed();

    boolean isSecuRoomLicensed();
}

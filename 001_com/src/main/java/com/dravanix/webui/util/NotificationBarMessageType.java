/*
 * Integer codes for notification bar message types, running from 0 for success to 3 for error.
 */
package com.dravanix.webui.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class NotificationBarMessageType
{
    public static final int SUCCESS = 0;
    public static final int NOTICE = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
}

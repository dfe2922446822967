package com.dravanix.state.domain.license.infrastructure;

import com.dravanix.webui.util.NotificationBarUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.lang.NonNull;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Warns the administrators on the admin and licence pages, through the notification bar, while
 * more users hold a SecuRooms licence than the licence allows.
 */
@RequiredArgsConstructor
public class LicenseInfoInterceptor implements HandlerInterceptor {

    /** Message key of the warning. */
    static final String MESSAGE_KEY_MAX_LICENSED_SECUROOMS_USERS_EXCEEDED = "licenseInfo.max.licensed.securooms.users.exceeded";

    private static final int WEIGHT = 0;

    private static final int TYPE_WARNING = 2;

    private final MaxLicensedSecuRoomsUsersExceededHandler maxLicensedSecuRoomsUsersExceededHandler;

    @Override
    public boolean preHandle(@NonNull final HttpServletRequest request, @NonNull final HttpServletResponse response,
                             @NonNull final Object handler) {
        if (maxLicensedSecuRoomsUsersExceededHandler.isMaxLicensedSecuRoomsUsersExceeded() && request.getSession(false) != null) {
            NotificationBarUtil.setMessage(request, WEIGHT, TYPE_WARNING, MESSAGE_KEY_MAX_LICENSED_SECUROOMS_USERS_EXCEEDED, false);
        }
        return true;
    }
}

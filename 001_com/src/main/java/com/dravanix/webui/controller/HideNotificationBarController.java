/*
 * Handles notification bar clicks against the session. A "hide" id removes that message from the
 * session's notifications and records it, keyed by the message's own id, in a separate session map
 * of hidden messages. A "shown" id marks a stored message as shown. Both parameters can arrive in
 * one request and are handled independently.
 */
package com.dravanix.webui.controller;

import com.dravanix.webui.util.NotificationBarUtil;
import com.dravanix.webui.util.NotificationBarUtil.NotificationMessage;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/webui/hideNotificationBar.html")
public class HideNotificationBarController extends BaseWebuiController {

    public static final String SESSION_ATTRIBUTE_NAME_HIDE_NOTIFICATION_BAR = "hideNotificationBar";

    public static final String PARAMETER_NOTIFICATION_SHOWN = "shown";
    public static final String PARAMETER_NOTIFICATION_HIDE = "hide";

    @GetMapping
    public ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String hideNotificationId = request.getParameter(PARAMETER_NOTIFICATION_HIDE);
        String setShownNotificationId = request.getParameter(PARAMETER_NOTIFICATION_SHOWN);
        // getSession(false) means no new session is created here.
        Map<String, NotificationMessage> notifications = NotificationBarUtil.getMessages(request.getSession(false));
        if (hideNotificationId != null) {
            if (notifications != null) {
                NotificationMessage notificationMessage = notifications.get(hideNotificationId);
                Map<String, NotificationMessage> notificationHideFlags = (Map<String, NotificationMessage>) request
                        .getSession(false).getAttribute(SESSION_ATTRIBUTE_NAME_HIDE_NOTIFICATION_BAR);
                if (notificationHideFlags == null) {
                    notificationHideFlags = new HashMap<String, NotificationMessage>();
                }
                // Only the first hide of a message is recorded; the flag map is keyed by the
                // message's id, not by the request parameter.
                if (notificationMessage != null && notificationMessage.getId() != null && !notificationHideFlags.containsKey(notificationMessage.getId())) {
                    notificationHideFlags.put(notificationMessage.getId(), notificationMessage);

                    // The map is stored again so that a newly created map is put into the session.
                    request.getSession(false).setAttribute(SESSION_ATTRIBUTE_NAME_HIDE_NOTIFICATION_BAR, notificationHideFlags);
                }
                // The message is deleted even when it was not found or was already flagged.
                NotificationBarUtil.deleteMessage(request.getSession(false), hideNotificationId);
            }
        }
        if (setShownNotificationId != null && notifications != null) {
            if (notifications.containsKey(setShownNotificationId)) {
                NotificationBarUtil.setMessageAsShown(setShownNotificationId, request.getSession(false));
            }
        }

        // Returning a null ModelAndView ends the request without rendering a view.
        return null;
    }

}

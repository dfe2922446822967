/*
 * Keeps per-session notification bar messages in a map stored as one session attribute, keyed by
 * each message's random id. The setMessage overloads build a NotificationMessage and pass it to
 * the first overload. That overload adds it unless a non-unique message with the same key is
 * already active, or its text matches one in the hidden map stored under "hideNotificationBar".
 * Readers fetch the map with getMessages and order it by weight with sortNotifications.
 * setMessageAsShown and deleteMessage change it in place, and each writes the map back to the
 * session.
 */
package com.dravanix.webui.util;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.Serial;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.log4j.Log4j2;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Log4j2
public final class NotificationBarUtil {
    /**
     * Attribute name under which the id-to-message map lives; every reader and writer in this
     * class uses it.
     */
    private static final String SESSION_KEY_NOTIFY_MESSAGE = "com.dravanix.server.webui.NOTIFY_MESSAGE";

    /**
     * Nothing is stored without a session: a null session only logs an error and the message is
     * dropped.
     */
    public static void setMessage(final NotificationMessage notificationMessage, final HttpSession session) {
        if (session!=null) {
            final Object messages = session.getAttribute(SESSION_KEY_NOTIFY_MESSAGE);
            Map<String, NotificationMessage> messageList;
            // When the attribute is absent or holds anything other than a HashMap, a new empty map
            // is started and written under the same key below.
            if (messages instanceof HashMap) {
                messageList = (HashMap<String, NotificationMessage>)messages;
            } else {
                messageList = new HashMap<>();
            }
            if (!isNotificationPresent(notificationMessage, session)){
                // we can add this notification since it is not contained
                messageList.put(notificationMessage.getId(), notificationMessage);
                // Setting the attribute stores a newly created map, and for an existing map it
                // signals the in-place change to the session.
                session.setAttribute(SESSION_KEY_NOTIFY_MESSAGE,messageList);
            }
        } else {
            log.error("Unable to notify web ui about '{}' since http session must be defined.", notificationMessage);
        }
    }

    public static void setMessage(final HttpSession session, final int weight, final int type, final String messageKey, final boolean unique) {
        final NotificationMessage notificationMessage = new NotificationMessage(weight, type, messageKey, unique);
        setMessage(notificationMessage, session);
    }

    /**
     * getSession(false) never creates a session, so a request without one ends in the logged error
     * of the main overload.
     */
    public static void setMessage(final HttpServletRequest request, final int weight, final int type, final String messageKey, final boolean unique) {
        final NotificationMessage notificationMessage = new NotificationMessage(weight, type, messageKey, unique);
        setMessage(notificationMessage, request.getSession(false));
    }

    public static void setMessage(final HttpSession session, final int weight, final int type, final String messageKey, final boolean unique, final String link, final Object...arguments) {
        final NotificationMessage notificationMessage = new NotificationMessage(weight, type, messageKey, unique, link, arguments);
        setMessage(notificationMessage, session);
    }

    public static void setMessage(final HttpServletRequest request, final int weight, final int type, final String messageKey, final boolean unique, final String link, final Object...arguments) {
        final NotificationMessage notificationMessage = new NotificationMessage(weight, type, messageKey, unique, link, arguments);
        setMessage(notificationMessage, request.getSession(false));
    }

    /**
     * Returns an empty map for a null session, but null when the session has no stored map yet, so
     * callers must check for null.
     */
    public static Map<String, NotificationMessage> getMessages(final HttpSession session) {
        if (session==null) {
            return new HashMap<>(1);
        } else {
            return (Map<String, NotificationMessage>)session.getAttribute(SESSION_KEY_NOTIFY_MESSAGE);
        }
    }

    /**
     * The session must not be null, since it is used at once; a null or unknown id leaves the map
     * unchanged.
     */
    public static void deleteMessage(final HttpSession session, final String id) {
        final Object messages = session.getAttribute(SESSION_KEY_NOTIFY_MESSAGE);
        if (messages != null) {
            final Map<String,NotificationMessage> messageList = (Map<String,NotificationMessage>)messages;
            if (id != null) {
                // remove the message if it is registered
                if (messageList.containsKey(id)) {
                    messageList.remove(id);
                    session.setAttribute(SESSION_KEY_NOTIFY_MESSAGE, messageList);
                }
            }
        }
    }

    /**
     * Messages flagged unique skip every check and return false, so they are always added. For the
     * others, a message-key match among active messages, or a getText (message key) match among
     * hidden ones, counts as present. With no active map stored, the hidden map is not consulted.
     */
    private static boolean isNotificationPresent(final NotificationMessage notification, final HttpSession session) {
        if (!notification.unique) {
            final Map<String, NotificationMessage> sessionNotifications = getMessages(session);
            if (sessionNotifications != null) {
                // if notification is in current list that is also okay (will not be registered below)
                if (isNotificationAlreadyRegistered(notification, sessionNotifications)) {
                    return true;
                } else {
                    // check if notification bar was closed
                    final Map<String, NotificationMessage> sessionMessages = getHiddenNotifications(session);
                    if (sessionMessages != null) {
                        return sessionMessages.values()
                                .stream()
                                .anyMatch(sessionNotification -> sessionNotification.getText().equals(notification.getText()));
                    }
                }
            }
        }
        return false;
    }

    /**
     * Null when the session is null or nothing is stored under "hideNotificationBar".
     */
    private static Map<String, NotificationMessage> getHiddenNotifications(final HttpSession session) {
        return session!=null ? (Map<String, NotificationMessage>)session.getAttribute("hideNotificationBar") : null;
    }

    private static boolean isNotificationAlreadyRegistered(final NotificationMessage notification, final Map<String, NotificationMessage> sessionNotifications) {
        // note that unique check can only do for the message key, not for the parameters so this might be limited
        for (final NotificationMessage sessionNotification : sessionNotifications.values()) {
            // Only the message key is compared, so the same key with different arguments counts as
            // a duplicate.
            if (sessionNotification.getMessageKey().equals(notification.getMessageKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new LinkedHashMap that iterates by ascending weight, e.g. weights 30, 10, 20 come
     * out as 10, 20, 30; the input map is left unchanged. The merge function never runs, because
     * keys taken from one map's entry set are distinct.
     */
    public static Map<String, NotificationMessage> sortNotifications(final Map<String, NotificationMessage> notifications) {
        final List<Map.Entry<String,NotificationMessage>> sortingList = new LinkedList<>(notifications.entrySet());
        sortingList.sort(Map.Entry.comparingByValue());
        final Map<String, NotificationMessage> sortedNotifications = sortingList
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e2, LinkedHashMap::new));
        return sortedNotifications;
    }

    /**
     * Sets the flag on the stored message itself and writes the map back; an unknown uuid or a
     * missing session only logs a warning.
     */
    public static void setMessageAsShown(final String uuid, final HttpSession session) {
        if (session != null) {
            final Map<String,NotificationMessage> notificationMessages = getMessages(session);
            final NotificationMessage notificationMessage = notificationMessages != null ? notificationMessages.get(uuid) : null;
            if (notificationMessage != null) {
                notificationMessage.setShown(true);
                notificationMessages.put(uuid, notificationMessage);
                session.setAttribute(SESSION_KEY_NOTIFY_MESSAGE,notificationMessages);
            } else {
                log.warn("Tried to mark message with uuid [{}] as shown but it could not be found in the current session!", uuid);
            }
        } else {
            log.warn("Tried to mark message with uuid [{}] as shown but there is no session!", uuid);
        }
    }

    /**
     * Serializable so the whole map can be kept in a serialized session. Lombok equality covers
     * every field including the random id, so two separately built messages with identical content
     * are practically never equal.
     */
    @ToString
    @EqualsAndHashCode
    public static class NotificationMessage implements Comparable<NotificationMessage>, Serializable {
        @Serial
        private static final long serialVersionUID = 8349019058422523104L;
        @Getter
        private final String id;
        @Getter
        private final String messageKey;
        @Getter
        private final Object[] arguments;
        @Getter
        private final int weight;
        @Getter @Setter
        private boolean shown = false;
        @Getter
        private final boolean unique;
        @Getter
        private final int type;
        @Getter
        private final String link;

        /**
         * Same as the full constructor, with a null link.
         */
        public NotificationMessage(final int weight, final int type, final String messageKey, final boolean unique, final Object...arguments) {
            this(weight, type, messageKey, unique, null, arguments);
        }

        public NotificationMessage(final int weight, final int type, final String messageKey, final boolean unique, final String link, final Object...arguments) {
            // A fresh random UUID per instance serves as the map key and as the uuid passed to
            // setMessageAsShown and deleteMessage.
            this.id = UUID.randomUUID().toString();
            this.messageKey = messageKey;
            this.arguments = arguments;
            this.weight = weight;
            this.type = type;
            this.unique = unique;
            this.link = link;
        }

        /**
         * Ascending weight: weight 5 against weight 10 yields -5, so the lighter message sorts
         * first.
         */
        @Override
        public int compareTo(final NotificationMessage compMessage) {
            return this.getWeight() - compMessage.getWeight();
        }

        public String getText() {
            return messageKey;
        }
    }
}

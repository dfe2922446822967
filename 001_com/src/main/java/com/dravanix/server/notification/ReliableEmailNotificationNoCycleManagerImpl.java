/*
 * Stores a new email notification with its creation time so a later scheduled run can send it,
 * unless the recipient is a known user who has turned emails off.
 */
package com.dravanix.server.notification;

import com.dravanix.model.IUser;
import com.dravanix.notification.IEmailNotification;
import com.dravanix.server.persistence.misc.IEmailNotificationRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.util.ReflectionUtil;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/*
 * Prepares email notifications for reliable sending by storing them in the database.
 */
@Log4j2
@Component
public class ReliableEmailNotificationNoCycleManagerImpl {

    protected IUserRepository userRepository;
    protected IEmailNotificationRepository emailNotificationRepository;

    @Transactional
    public String sendEmailNotification(IEmailNotification notify) {
        // Only notifications without an id, that is not yet persisted, are stored; one that
        // already has an id is logged and left untouched.
        if (notify.getId() == null) {
            IUser user = userRepository.findByAddress(notify.getToAddress());
            // Addresses with no matching user still get the notification; a matching user must
            // have sendEmails set.
            if (user == null || user.isSendEmails()) {
                long currentTimeMillis = System.currentTimeMillis();
                // The creation timestamp is set by reflection before saving; the flood limiter
                // sorts by it to keep the newest notifications.
                ReflectionUtil.setFieldValue(notify, "createdTimestamp", currentTimeMillis);
                emailNotificationRepository.save((EmailNotification)notify);
                log.info("Preparing email notification [{}] of type '{}' for recipient '{}' [creation timestamp: {}]",
                        notify.getUuid(), notify.getNotificationType(), notify.getToAddress(), currentTimeMillis);
            }
        } else {
            log.warn("Notification has an id set already, can not prepare it for sending from '{}' to {}", notify.getFromAddress(), notify.getToAddress());
        }
        // The uuid is returned in every case, including when nothing was stored because of the
        // user setting or an existing id.
        return notify.getUuid();
    }

    @Lazy
    @Autowired
    public void setEmailNotificationRepository(IEmailNotificationRepository emailNotificationRepository) {
        this.emailNotificationRepository = emailNotificationRepository;
    }

    @Lazy
    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }
}

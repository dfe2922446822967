/*
 * Sends one stored email notification per call and tracks its retry count. On success it removes
 * the notification from the repository; once the retry budget is used up, it either reports the
 * failure or drops the notification. The scheduled sender reads candidates through
 * findAllEmailNotificationsForRetry and hands each one to doSendEmailNotification. All sends in an
 * instance run under one shared monitor. Collaborators arrive through setter injection, the two
 * repositories lazily, and maxRetries comes from configuration or from setMaxRetries.
 */
package com.dravanix.server.notification;

import com.dravanix.notification.EmailException;
import com.dravanix.notification.IEmailNotification;
import com.dravanix.notification.IEmailSender;
import com.dravanix.notification.domain.notification.application.NotifyAboutDeliveryFailureService;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.server.persistence.misc.IEmailNotificationRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.util.ReflectionUtil;

import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class to allow for reliable sending of emails. Email notifications stored in the database get fetched and sent
 * by the {@code SendReliableEmailBean}. Failed email notifications can be resent. When the maximum number of retries is reached,
 * the delivery failure is reported.
 *
 */
@Log4j2
public abstract class ReliableEmailNotificationManagerImpl implements IReliableEmailNotificationManager {

    /**
     * Both branches of the loop condition need checkCounter to be zero, so only the first pass can
     * enter the loop and each call makes at most one send attempt.
     */
    private static final int MAX_RETRIES_PER_CALL = 1;

    protected IUserRepository userRepository;
    protected IEmailNotificationRepository emailNotificationRepository;

    private NotifyAboutDeliveryFailureService notifyAboutDeliveryFailureService;
    @Getter(AccessLevel.PUBLIC)
    @Value("${dravanix.email.reliable.maxRetries}")
    private int maxRetries = -1;
    @Getter(AccessLevel.PUBLIC)
    private IEmailSender emailSender;
    /**
     * Monitor that serializes doSendEmailNotification across all threads calling this instance.
     */
    private final Object lock = new Object[0];

    @Override
    @Transactional
    public boolean doSendEmailNotification(IEmailNotification notify) {
        synchronized (lock) {
            boolean sent = false;
            int checkCounter = 0;

            // A notification that has never failed (retries 0) is always tried once, whatever
            // maxRetries is; otherwise it is tried only while retries is below maxRetries. With
            // maxRetries 3, a notification at retries 2 gets one attempt, while one at retries 3
            // gets none and the method returns false without calling the sender.
            while ((checkCounter == 0 && notify.getRetries() == 0) || (notify.getRetries() < getMaxRetries() && checkCounter < MAX_RETRIES_PER_CALL)) {
                try {
                    final IEmailSender emailSender = getEmailSender();
                    emailSender.sendEmail(notify);
                    log.debug("Email notification [{}] was successfully sent.", notify.getUuid());
                    sent = true;
                    // The sent timestamp is written and flushed first, then the notification row
                    // is deleted, so a delivered email is not picked up for retry again.
                    notify.setSentTimestamp(System.currentTimeMillis());
                    emailNotificationRepository.saveAndFlush((EmailNotification) notify);
                    log.debug("Sent timestamp is now '{}'", notify.getSentTimestamp());
                    emailNotificationRepository.delete((EmailNotification) notify);
                    break;
                } catch (EmailException emailEx) {
                    // Only EmailException counts as a failed attempt; the raised count is written
                    // into the notification's retries field by reflection.
                    int retry = notify.getRetries() + 1; // increment retry count
                    log.error("Exception occurred during sending email [retry {} out of {} left].", retry, getMaxRetries() - retry, emailEx);

                    ReflectionUtil.setFieldValue(notify, "retries", retry);
                    // Failure handling runs only on the attempt that makes retries equal
                    // maxRetries. For example, with maxRetries 3, a notification at retries 2 that
                    // fails again reaches 3 and is handled here, while earlier failures just keep
                    // the raised count.
                    if (getMaxRetries() - retry == 0) {

                        // Matches either the literal type name or the type string of
                        // NOTIFY_DELIVERY_FAILURE.
                        if (StringUtils.equals("DeliveryFailureNotification", notify.getNotificationType())
                                || StringUtils.equals(NotificationType.NOTIFY_DELIVERY_FAILURE.getType(), notify.getNotificationType())) {
                            // failed delivery failure notifications are dropped instead of being reported again
                            emailNotificationRepository.delete((EmailNotification) notify);
                        } else {
                            // The root cause message of the email exception becomes the
                            // description passed along with the failed notification.
                            final String description = ExceptionUtils.getRootCauseMessage(emailEx);
                            notifyAboutDeliveryFailureService.notifyAboutDeliveryFailure(notify, description);
                        }
                    }
                } finally {
                    checkCounter++;
                    // The counter goes up on every pass, whether it succeeded or failed; the info
                    // log is written only beyond the first pass.
                    if (checkCounter > 1) {
                        log.info("Email retries counter ({}/{})", checkCounter, getMaxRetries());
                    }
                }
            }
            return sent;
        }
    }

    @Override
    public List<IEmailNotification> findAllEmailNotifications() {
        // Read-only view over everything the repository returns, whatever the retry state.
        return Collections.unmodifiableList(emailNotificationRepository.findAll());
    }

    @Transactional
    @Override
    public List<IEmailNotification> findAllEmailNotificationsForRetry() {
        // The current maxRetries value is passed into the repository query that selects the
        // candidates.
        return emailNotificationRepository.findAllForRetry(maxRetries);
    }

    @Lazy
    @Autowired
    public void setEmailNotificationRepository(IEmailNotificationRepository emailNotificationRepository) {
        this.emailNotificationRepository = emailNotificationRepository;
    }

    @Autowired
    public void setEmailSender(IEmailSender emailSender) {
        this.emailSender = emailSender;
    }

    @Override
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Autowired
    public void setNotifyAboutDeliveryFailureService(NotifyAboutDeliveryFailureService notifyAboutDeliveryFailureService) {
        this.notifyAboutDeliveryFailureService = notifyAboutDeliveryFailureService;
    }

    @Lazy
    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }
}

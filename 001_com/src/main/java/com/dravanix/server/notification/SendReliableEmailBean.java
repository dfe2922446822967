/*
 * Runs as a scheduled job that loads every stored email notification eligible for another attempt,
 * optionally trims them per recipient to limit mail flooding, and sends the rest one by one
 * through the reliable notification manager. With flood prevention on, excepted notification types
 * always pass. The other notifications are split by whether they go to a secuform recipient, and
 * each group is capped per address and interval by counting recently sent or dismissed emails.
 * Every found notification that is not selected is deleted. A server event is published for each
 * send outcome, and Quartz's DisallowConcurrentExecution keeps two runs of the job from
 * overlapping.
 */
package com.dravanix.server.notification;

import com.dravanix.model.Event;
import com.dravanix.notification.IEmail;
import com.dravanix.notification.IEmailNotification;
import com.dravanix.server.cron.AbstractExecuteInOneTransactionCronBean;
import com.dravanix.server.event.DefaultServerEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.server.persistence.misc.IEmailNotificationRepository;
import com.dravanix.server.persistence.secuform.ISecuFormRecipientRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@DisallowConcurrentExecution
@Component
@Log4j2
public class SendReliableEmailBean extends AbstractExecuteInOneTransactionCronBean {

    private IReliableEmailNotificationManager emailNotificationManager;
    private IServerEventPublisher serverEventPublisher;

    private IEmailNotificationRepository emailNotificationRepository;
    private ISecuFormRecipientRepository secuFormRecipientRepository;
    /**
     * Switches between the limited path and sending every found notification unchanged.
     */
    @Value("${dravanix.email.mail.flooding.prevention.enabled}")
    private boolean mailFloodingPreventionEnabled;
    /**
     * Notification types in this set bypass the per-address limits entirely.
     */
    @Value("${dravanix.email.mail.flooding.prevention.excepted.notification.types}")
    private Set<String> mailFloodingPreventionExceptedNotificationTypes;
    @Value("${dravanix.email.mail.flooding.prevention.interval.length.in.seconds}")
    private long mailFloodingPreventionIntervalInSeconds;
    /**
     * Per-address cap for each interval; this limit applies to ordinary recipients and the next
     * one to secuform recipients.
     */
    @Value("${dravanix.email.mail.flooding.prevention.max.notifications.to.none.secuform.recipient.per.interval}")
    private int mailFloodingPreventionMaxNotificationsToNoneSecuFormRecipientPerInterval;
    @Value("${dravanix.email.mail.flooding.prevention.max.notifications.to.secuform.recipient.per.interval}")
    private int mailFloodingPreventionMaxNotificationsToSecuFormRecipientPerInterval;

    @Override
    public void doExecuteInOneTransaction() {
        // Each notification is cast to EmailNotification because the limiter needs its id and
        // creation timestamp.
        List<EmailNotification> foundEmailsToSend = emailNotificationManager.findAllEmailNotificationsForRetry().stream().map(EmailNotification.class::cast)
                .toList();

        if (foundEmailsToSend.isEmpty()) {
            return;
        }
        // The configured seconds become milliseconds to match System.currentTimeMillis-based
        // timestamps; for example, 3600 becomes 3,600,000.
        long mailFloodingPreventionIntervalInMillis = TimeUnit.SECONDS.toMillis(mailFloodingPreventionIntervalInSeconds);
        ArrayList<EmailNotification> notificationsToSend = new ArrayList<>();
        if (mailFloodingPreventionEnabled) {
            // groupingBy on a boolean key omits a key that has no members, which is why every
            // lookup below falls back to an empty list.
            Map<Boolean, List<EmailNotification>> partitionedEmails =
                    foundEmailsToSend.stream().collect(Collectors
                            .groupingBy(notification -> mailFloodingPreventionExceptedNotificationTypes.contains(notification.getNotificationType())));
            // Excepted types are queued directly, without any count check.
            notificationsToSend.addAll(partitionedEmails.getOrDefault(Boolean.TRUE, List.of()));

            // The remaining notifications are split again; the true key means a secuform recipient
            // notification, which gets its own limit.
            Map<Boolean, List<EmailNotification>> partitionedNonExceptedNotifications =
                    partitionedEmails.getOrDefault(Boolean.FALSE, List.of()).stream().collect(Collectors.groupingBy(this::isSecuFormRecipientNotification));

            List<EmailNotification> nonSecuFormRecipientNotifications = partitionedNonExceptedNotifications.getOrDefault(Boolean.FALSE, List.of());
            if (!nonSecuFormRecipientNotifications.isEmpty()) {
                notificationsToSend.addAll(gatherNotificationsThatShouldBeSent(nonSecuFormRecipientNotifications, mailFloodingPreventionIntervalInMillis,
                        mailFloodingPreventionMaxNotificationsToNoneSecuFormRecipientPerInterval));
            }

            List<EmailNotification> secuFormRecipientNotifications = partitionedNonExceptedNotifications.getOrDefault(Boolean.TRUE, List.of());
            if (!secuFormRecipientNotifications.isEmpty()) {
                notificationsToSend.addAll(gatherNotificationsThatShouldBeSent(secuFormRecipientNotifications, mailFloodingPreventionIntervalInMillis,
                        mailFloodingPreventionMaxNotificationsToSecuFormRecipientPerInterval));
            }

            // Every found notification not selected in any group is deleted here, so throttled
            // notifications are dropped rather than kept for a later run.
            dismissNotificationsThatWouldMailFlood(foundEmailsToSend, notificationsToSend);
        } else {
            // Without flood prevention nothing is deleted and every candidate is sent.
            notificationsToSend.addAll(foundEmailsToSend);
        }

        int toSendCount = notificationsToSend.size();
        int sentCount = 0;
        int failedCount = 0;
        log.debug("Found #{} email notification for retry ({}/{})", toSendCount, sentCount, failedCount);
        // Each send is independent; a failure only raises failedCount, and the loop continues with
        // the next notification.
        for (IEmailNotification notification : notificationsToSend) {
            // The identifier is taken before sending, since the send may raise the retry count or
            // delete the notification.
            final String objectIdentifier = notification.toString();
            boolean sent = sendEmailNotification(notification);
            Event sendEvent;
            if (sent) {
                sendEvent = Event.NOTIFICATIONSENT;
                sentCount++;
                log.debug("email to '{}' was sent successfully. Count: #{}", notification.getToAddress(), sentCount);
            } else {
                sendEvent = Event.NOTIFICATIONSENDINGFAILED;
                failedCount++;
                log.debug("email to '{}' failed. Count: #{}", notification.getToAddress(), failedCount);
            }

            // One event is published per notification, NOTIFICATIONSENT or
            // NOTIFICATIONSENDINGFAILED, keyed by that identifier.
            serverEventPublisher.publishEvent(new DefaultServerEvent(objectIdentifier, sendEvent, EventBaseData.build()));
        }

        // toSendCount can be zero when flood prevention dismissed every found notification.
        if (toSendCount > 0) {
            log.info("Sent #{} notifications (success/failure) ({}/{})", toSendCount, sentCount, failedCount);
        } else {
            log.debug("No notification found to send.");
        }

    }

    /**
     * A null entry counts as a failure instead of reaching the manager.
     */
    private boolean sendEmailNotification(IEmailNotification notify) {
        if (notify != null) {
            return emailNotificationManager.doSendEmailNotification(notify);
        } else {
            log.warn("No notification was defined for sending");
            return false;
        }
    }

    private boolean isSecuFormRecipientNotification(IEmailNotification notification) {
        // All three conditions must hold: the type equals NewDelivery ignoring case, the subject
        // contains secuform in any case, and the repository knows the address as a secuform
        // recipient. The subject is lowercased with a fixed locale so the default locale cannot
        // change the result, and the repository is queried only when the first two checks pass.
        return "NewDelivery".equalsIgnoreCase(notification.getNotificationType()) && notification.getSubject().toLowerCase(Locale.ENGLISH).contains("secuform")
                && secuFormRecipientRepository.isAddressSecuFormRecipient(notification.getToAddress());
    }

    private void dismissNotificationsThatWouldMailFlood(Collection<EmailNotification> consideredNotifications,
            Collection<EmailNotification> notificationsThatShouldBeSent) {
        // Matches by id: a notification is dismissed when no selected notification has the same
        // id. The check is a nested scan, so its cost grows with found times selected.
        List<EmailNotification> dismissedNotifications = consideredNotifications.stream()
                .filter(notification -> notificationsThatShouldBeSent.stream().noneMatch(sentNotification -> sentNotification.getId().equals(notification.getId())))
                .toList();

        if (!dismissedNotifications.isEmpty()) {
            // Only the address of the first dismissed notification is logged. abbreviateMiddle
            // shortens an address longer than seven characters to its first character, **@**, and
            // its last character; shorter addresses appear whole.
            log.warn("Dismissing #{} notifications in order to protect recipient address {} from getting mail flooded.", dismissedNotifications.size(),
                    dismissedNotifications.stream().findFirst().map(EmailNotification::getToAddress).map(toAddress -> StringUtils.abbreviateMiddle(toAddress,
                            "**@**", 7)).orElse("N/A"));

            emailNotificationRepository.deleteAll(dismissedNotifications);
        }
    }

    private Collection<EmailNotification> gatherNotificationsThatShouldBeSent(Collection<EmailNotification> consideredNotifications,
            long intervalDurationInMillis, int maxNotificationsToAddressPerInterval) {

        long now = System.currentTimeMillis();
        // The window reaches back intervalDurationInMillis from now, so only emails counted since
        // that start reduce the allowance.
        long intervalStart = now - intervalDurationInMillis;
        ArrayList<EmailNotification> notificationsThatShouldBeSent = new ArrayList<>();

        // A case-insensitive TreeSet merges addresses that differ only in letter case, so they
        // share one allowance.
        Set<String> targetAddressesToConsider =
                consideredNotifications.stream().map(IEmail::getToAddress)
                        .collect(Collectors.toCollection(() -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER)));
        for (String targetAddress : targetAddressesToConsider) {
            // The allowance is the cap minus the recent sent or dismissed emails to this address;
            // for example, a cap of 5 with 3 counted leaves 2. The cap is also passed into the
            // repository count.
            int maxNotificationsThatShouldBeSent = maxNotificationsToAddressPerInterval - emailNotificationRepository
                    .countEmailsSentOrDismissedToAddressSince(targetAddress, intervalStart, maxNotificationsToAddressPerInterval);
            // A zero or negative allowance selects nothing for the address, leaving all its
            // notifications to be dismissed by the caller.
            if (maxNotificationsThatShouldBeSent > 0) {
                // Matching ignores case like the address set, and the newest notifications by
                // creation time are kept. With an allowance of 2 and four pending, the two most
                // recent are selected and the two older ones are later dismissed.
                notificationsThatShouldBeSent.addAll(consideredNotifications.stream()
                        .filter(notification -> targetAddress.equalsIgnoreCase(notification.getToAddress()))
                        .sorted(Comparator.comparingLong(EmailNotification::getCreatedTimestamp).reversed())
                        .limit(maxNotificationsThatShouldBeSent)
                        .toList());
            }
        }
        return notificationsThatShouldBeSent;
    }

    /**
     * The qualifier selects the manager bean named notificationManager.
     */
    @Autowired
    public void setEmailNotificationManager(@Qualifier("notificationManager") IReliableEmailNotificationManager emailNotificationManager) {
        this.emailNotificationManager = emailNotificationManager;
    }

    @Autowired
    public void setEmailNotificationRepository(IEmailNotificationRepository emailNotificationRepository) {
        this.emailNotificationRepository = emailNotificationRepository;
    }

    /**
     * The flood prevention settings can also be assigned directly through these setters, replacing
     * the injected configuration values.
     */
    public void setMailFloodingPreventionEnabled(boolean mailFloodingPreventionEnabled) {
        this.mailFloodingPreventionEnabled = mailFloodingPreventionEnabled;
    }

    public void setMailFloodingPreventionExceptedNotificationTypes(Set<String> mailFloodingPreventionExceptedNotificationTypes) {
        this.mailFloodingPreventionExceptedNotificationTypes = mailFloodingPreventionExceptedNotificationTypes;
    }

    public void setMailFloodingPreventionIntervalInSeconds(long mailFloodingPreventionIntervalInSeconds) {
        this.mailFloodingPreventionIntervalInSeconds = mailFloodingPreventionIntervalInSeconds;
    }

    public void setMailFloodingPreventionMaxNotificationsToNoneSecuFormRecipientPerInterval(
            int mailFloodingPreventionMaxNotificationsToNoneSecuFormRecipientPerInterval) {
        this.mailFloodingPreventionMaxNotificationsToNoneSecuFormRecipientPerInterval =
                mailFloodingPreventionMaxNotificationsToNoneSecuFormRecipientPerInterval;
    }

    public void setMailFloodingPreventionMaxNotificationsToSecuFormRecipientPerInterval(
            int mailFloodingPreventionMaxNotificationsToSecuFormRecipientPerInterval) {
        this.mailFloodingPreventionMaxNotificationsToSecuFormRecipientPerInterval = mailFloodingPreventionMaxNotificationsToSecuFormRecipientPerInterval;
    }

    @Autowired
    public void setSecuFormRecipientRepository(ISecuFormRecipientRepository secuFormRecipientRepository) {
        this.secuFormRecipientRepository = secuFormRecipientRepository;
    }

    @Autowired
    public void setServerEventPublisher(@Qualifier("serverEventPublisher") IServerEventPublisher serverEventPublisher) {
        this.serverEventPublisher = serverEventPublisher;
    }
}

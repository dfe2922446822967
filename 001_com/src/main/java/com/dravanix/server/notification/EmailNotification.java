/*
 * JPA entity for one outgoing email, with a second-level cache and audit history; the body and the
 * address and header collections are left out of auditing. getNotYetSentAddresses seeds the
 * pending recipients from toAddress and bccAddresses, and addSentSuccessAddress removes each
 * delivered one. The SMTP settings are transient, so a reloaded notification carries none. Setters
 * normalize input: the to and from addresses are lower-cased, and the body is cut to
 * MAX_BODY_LENGTH.
 */
package com.dravanix.server.notification;

import com.dravanix.model.IEntity;
import com.dravanix.notification.IEmailNotification;
import com.dravanix.notification.ISmtpSettings;
import com.dravanix.server.model.BaseEntity;

import jakarta.persistence.Cacheable;
import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MapKeyColumn;
import jakarta.persistence.Transient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Nationalized;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

@Entity
@Audited
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class EmailNotification extends BaseEntity implements IEmailNotification {

   /**
    * Equals 2^24 - 1 characters and serves as both the column length and the cut-off in setBody.
    */
   public static final int MAX_BODY_LENGTH = 16777215;

   private static final long serialVersionUID = 668163023243484445L;

   @Nationalized
   @Column(length = MAX_BODY_LENGTH)
   @NotAudited
   private String body;

   private String subject;

   private String toAddress;

   private String fromName;

   private String fromAddress;

   @Column(length = 70)
   private String notificationType;

   @Getter
   @Setter
   private String envelopeAddress;

   /**
    * This timestamp and createdTimestamp start at -1 and keep that value until one is assigned.
    */
   private long sentTimestamp = -1L;

   private long createdTimestamp = -1L;

   private int retries;

   /**
    * BCC addresses load eagerly. The pending set and the headers use the default lazy fetch, so
    * they need an open session when first read.
    */
   @ElementCollection(fetch = FetchType.EAGER)
   @CollectionTable(joinColumns = @JoinColumn(name = "EMAILNOTIFICATION_ID"))
   @Column(name = "ELEMENT")
   @NotAudited
   private Set<String> bccAddresses;

   @ElementCollection
   @CollectionTable(joinColumns = @JoinColumn(name = "EMAILNOTIFICATION_ID"))
   @Column(name = "ELEMENT")
   @NotAudited
   private Set<String> notYetSentAddresses;

   @ElementCollection
   @CollectionTable(joinColumns = @JoinColumn(name = "EMAILNOTIFICATION_ID"))
   @MapKeyColumn(name = "HEADER_KEY")
   @Column(name = "HEADER_VALUE", length = 250)
   @NotAudited
   private Map<String, String> header = new HashMap<>();

   /**
    * Not persisted, so after loading it is null until set, and the sender then uses its own relay
    * settings.
    */
   @Transient
   private ISmtpSettings smtpSettings;

   @Override
   public void addSentSuccessAddress(String toAddress) {

      // Does nothing when the pending set was never created.
      if (notYetSentAddresses == null) {
         return;
      }
      notYetSentAddresses.remove(toAddress);
   }

   public Set<String> getBccAddresses() {

      return bccAddresses;
   }

   public void setBccAddresses(Set<String> bccAddresses) {

      this.bccAddresses = bccAddresses;
   }

   @Override
   public String getBody() {

      return body;
   }

   public void setBody(String body) {

      // Longer bodies become exactly MAX_BODY_LENGTH characters ending in "...", so the value fits
      // the column; null stays null.
      this.body = StringUtils.abbreviate(body, MAX_BODY_LENGTH);
   }

   public long getCreatedTimestamp() {

      return createdTimestamp;
   }

   @Override
   public String getFromAddress() {

      return fromAddress;
   }

   public void setFromAddress(String from) {

      // Lower-cased, with null kept as null; toAddress follows the same rule, but bccAddresses are
      // stored as given.
      this.fromAddress = StringUtils.lowerCase(from);
   }

   @Override
   public String getFromName() {

      return fromName;
   }

   public void setFromName(String fromName) {

      this.fromName = fromName;
   }

   @Override
   public Map<String, String> getHeader() {

      return header;
   }

   public void setHeader(Map<String, String> header) {

      this.header = header;
   }

   /**
    * Returns the live field, not a copy, and refills it whenever it is empty, so the caller never
    * gets an empty set. With to "a" and bcc {"b"}, the first call yields {a, b}; after both are
    * removed, the next call yields {a, b} again. A null toAddress is added as a null element.
    */
   @Override
   public Set<String> getNotYetSentAddresses() {

      if (notYetSentAddresses == null) {
         this.notYetSentAddresses = new HashSet<>();
      }
      if (notYetSentAddresses.isEmpty()) {
         notYetSentAddresses.add(toAddress);
         if (bccAddresses != null) {
            notYetSentAddresses.addAll(bccAddresses);
         }
      }
      return notYetSentAddresses;
   }

   @Override
   public String getNotificationType() {

      // A null type reads as "UnknownType".
      return Objects.toString(notificationType, "UnknownType");
   }

   public void setNotificationType(String notificationType) {

      this.notificationType = notificationType;
   }

   @Override
   public int getRetries() {

      return retries;
   }

   @Override
   public long getSentTimestamp() {

      return sentTimestamp;
   }

   @Override
   public void setSentTimestamp(long sentTimestamp) {

      this.sentTimestamp = sentTimestamp;
   }

   @Override
   public ISmtpSettings getSmtpSettings() {

      return smtpSettings;
   }

   public void setSmtpSettings(ISmtpSettings smtpSettings) {

      this.smtpSettings = smtpSettings;
   }

   @Override
   public String getSubject() {

      return subject;
   }

   public void setSubject(String subject) {

      this.subject = subject;
   }

   @Override
   public String getToAddress() {

      return toAddress;
   }

   public void setToAddress(String toAddress) {

      this.toAddress = StringUtils.lowerCase(toAddress);
   }

   @Override
   public Class<? extends IEntity> getType() {

      return EmailNotification.class;
   }

   public void setFrom(String fromName, String fromAddress) {

      this.fromName = fromName;
      setFromAddress(fromAddress);
   }

   public void setNumberOfRetries(int retries) {

      this.retries = retries;
   }

   @Override
   public String toString() {

      // The subject is cut to 100 characters and the body is reported only by its length.
      return "Notification [entity type: " + getType() + ", uuid: " + getUuid() + "] has been sent to [to: " + getToAddress() + ",  bcc:" + getBccAddresses()
            + ", subject: " + StringUtils.abbreviate(getSubject(), 100) + ", body length: " + StringUtils.length(getBody()) + "]";

   }
}
